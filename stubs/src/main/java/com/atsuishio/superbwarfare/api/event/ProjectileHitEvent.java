// Stand-in for the host class com.atsuishio.superbwarfare.api.event.ProjectileHitEvent (not served by any registry).
package com.atsuishio.superbwarfare.api.event;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;

public abstract class ProjectileHitEvent extends Event {
    private final Projectile projectile;
    private final Entity owner;
    private final Vec3 hitVec;

    protected ProjectileHitEvent(Projectile projectile, Entity owner, Vec3 hitVec) { this.projectile = projectile; this.owner = owner; this.hitVec = hitVec; }
    public Projectile getProjectile() { return projectile; }
    public Entity getOwner() { return owner; }
    public Vec3 getHitVec() { return hitVec; }

    public static class HitEntity extends ProjectileHitEvent {
        public HitEntity(Projectile projectile, Entity owner, Vec3 hitVec) { super(projectile, owner, hitVec); }
    }

    public static class HitBlock extends ProjectileHitEvent {
        private final Direction face;

        public HitBlock(Projectile projectile, Entity owner, Vec3 hitVec, Direction face) { super(projectile, owner, hitVec); this.face = face; }
        public Direction getFace() { return face; }
    }
}
