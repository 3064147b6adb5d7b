// Stand-in for the host class com.nukateam.ntgl.common.foundation.entity.ProjectileEntity (not served by any registry).
package com.nukateam.ntgl.common.foundation.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ProjectileEntity extends Projectile {
    protected LivingEntity shooter;

    public ProjectileEntity(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public LivingEntity getShooter() { return shooter; }
}
