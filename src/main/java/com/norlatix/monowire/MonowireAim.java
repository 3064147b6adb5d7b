/*
 * Builds a perpendicular unit aiming frame from a look vector and a body yaw, using fixed axes
 * when the inputs are degenerate.
 */
package com.norlatix.monowire;

import net.minecraft.world.phys.Vec3;

public record MonowireAim(Vec3 forward, Vec3 right, Vec3 up) {

    public static MonowireAim of(Vec3 look, float bodyYaw) {
        Vec3 forward = look.normalize();
        // A zero look vector stays zero after normalizing, so its squared length falls below 0.5
        // and forward defaults to +Z.
        if (forward.lengthSqr() < .5) {
            forward = new Vec3(0, 0, 1);
        }

        double yaw = Math.toRadians(bodyYaw);
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        // Removing the forward component of the yaw-based vector keeps right perpendicular to
        // forward, even when looking steeply up or down.
        right = right.subtract(forward.scale(right.dot(forward))).normalize();
        if (right.lengthSqr() < .5) {
            // If forward lies almost along the yaw-based vector, the projection leaves nearly
            // nothing, so a cross product with a world axis far from forward supplies right
            // instead.
            Vec3 axis = Math.abs(forward.y) > .9 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            right = forward.cross(axis).normalize();
        }

        // Up is perpendicular to both right and forward, completing the frame.
        Vec3 up = right.cross(forward).normalize();
        return new MonowireAim(forward, right, up);
    }

}
