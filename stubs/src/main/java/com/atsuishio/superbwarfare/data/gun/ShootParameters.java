// Stand-in for the host class com.atsuishio.superbwarfare.data.gun.ShootParameters (not served by any registry).
package com.atsuishio.superbwarfare.data.gun;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ShootParameters {
    public final Object ammoSupplier;
    public final Entity shooter;
    public final ServerLevel level;
    public final Vec3 shootPosition, shootDirection, targetPos;
    public final GunData data;
    public final double spread;
    public final boolean zoom;
    public final UUID targetEntityUUID;

    public ShootParameters(Object ammoSupplier, Entity shooter, ServerLevel level, Vec3 shootPosition, Vec3 shootDirection, GunData data,
            double spread, boolean zoom, UUID targetEntityUUID, Vec3 targetPos) {
        this.ammoSupplier = ammoSupplier; this.shooter = shooter; this.level = level; this.shootPosition = shootPosition; this.shootDirection = shootDirection;
        this.data = data; this.spread = spread; this.zoom = zoom; this.targetEntityUUID = targetEntityUUID; this.targetPos = targetPos;
    }
}
