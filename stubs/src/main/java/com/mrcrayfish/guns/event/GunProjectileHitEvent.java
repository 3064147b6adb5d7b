// Stand-in for the host class com.mrcrayfish.guns.event.GunProjectileHitEvent (not served by any registry).
package com.mrcrayfish.guns.event;

import com.mrcrayfish.guns.entity.ProjectileEntity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;

public class GunProjectileHitEvent extends Event {
    private final HitResult result;
    private final ProjectileEntity projectile;

    public GunProjectileHitEvent(HitResult result, ProjectileEntity projectile) { this.result = result; this.projectile = projectile; }
    public HitResult getRayTrace() { return result; }
    public ProjectileEntity getProjectile() { return projectile; }
}
