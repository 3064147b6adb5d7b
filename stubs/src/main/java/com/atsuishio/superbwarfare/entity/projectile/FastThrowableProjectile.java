// Stand-in for the host class com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class FastThrowableProjectile extends Projectile {
    public float damage, explosionDamage, explosionRadius;

    public FastThrowableProjectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public void setDamage(float damage) { this.damage = damage; }
    public void setExplosionDamage(float damage) { explosionDamage = damage; }
    public void setExplosionRadius(float radius) { explosionRadius = radius; }
}
