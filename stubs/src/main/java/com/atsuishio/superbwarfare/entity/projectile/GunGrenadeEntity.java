// Stand-in for the host class com.atsuishio.superbwarfare.entity.projectile.GunGrenadeEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class GunGrenadeEntity extends Projectile {
    public final float damage, explosionDamage, explosionRadius;

    public GunGrenadeEntity(LivingEntity shooter, Level level, float damage, float explosionDamage, float explosionRadius) {
        super(null, level);
        setOwner(shooter);
        this.damage = damage; this.explosionDamage = explosionDamage; this.explosionRadius = explosionRadius;
    }
}
