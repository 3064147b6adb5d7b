// Stand-in for the host class io.redspace.irons_artifice.api.BulletImpactEvent (not served by any registry).
package io.redspace.irons_artifice.api;

import io.redspace.irons_artifice.entity.Bullet;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;

public class BulletImpactEvent extends Event {
    private final Bullet bullet;
    private final HitResult rayTraceResult;

    public BulletImpactEvent(Bullet bullet, HitResult rayTraceResult) { this.bullet = bullet; this.rayTraceResult = rayTraceResult; }
    public Bullet getBullet() { return bullet; }
    public HitResult getRayTraceResult() { return rayTraceResult; }
}
