// Stand-in for the host class com.mrcrayfish.guns.entity.ThrowableGrenadeEntity (not served by any registry).
package com.mrcrayfish.guns.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ThrowableGrenadeEntity extends Projectile {
    public ThrowableGrenadeEntity(EntityType<? extends Projectile> type, Level level) { super(type, level); }
}
