// Stand-in for the host class com.mrcrayfish.guns.item.StunGrenadeItem (not served by any registry).
package com.mrcrayfish.guns.item;

import com.mrcrayfish.guns.entity.ThrowableGrenadeEntity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class StunGrenadeItem extends Item {
    public StunGrenadeItem(Properties properties) { super(properties); }
    public ThrowableGrenadeEntity create(Level level, LivingEntity entity, int timeLeft) { return null; }
}
