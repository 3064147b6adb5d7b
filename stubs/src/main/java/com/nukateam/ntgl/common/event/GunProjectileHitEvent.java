// Stand-in for the host class com.nukateam.ntgl.common.event.GunProjectileHitEvent (not served by any registry).
package com.nukateam.ntgl.common.event;

import com.nukateam.ntgl.common.foundation.entity.ProjectileEntity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;

public class GunProjectileHitEvent extends Event {
    private final HitResult result;
    private final ProjectileEntity projectile;

    public GunProjectileHitEvent(HitResult result, ProjectileEntity projectile) { this.result = result; this.projectile = projectile; }
    public HitResult getRayTrace() { return result; }
    public ProjectileEntity getProjectile() { return projectile; }
}
