// Stand-in for the host class com.vicmatskiv.pointblank.item.ThrowableItem (not served by any registry).
package com.vicmatskiv.pointblank.item;

import com.vicmatskiv.pointblank.entity.ProjectileLike;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public class ThrowableItem extends Item {
    public ThrowableItem(Properties properties) { super(properties); }
    public ProjectileLike createProjectile(LivingEntity owner, double x, double y, double z) { return null; }
}
