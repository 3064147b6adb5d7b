package com.norlatix.client.monowire;

import com.norlatix.mixin.client.MonowireFovAccessor;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class MonowireProjection {
    public static Vec3 toCamera(Vec3 world, Camera camera) {
        // A unit quaternion's conjugate is its inverse, so this undoes the camera rotation. It
        // only rotates and never translates, so it suits offsets and directions, not absolute
        // positions.
        Vector3f rotated = world.toVector3f().rotate(new Quaternionf(camera.rotation()).conjugate());
        return new Vec3(rotated.x, rotated.y, rotated.z);
    }

    public static Vec3 toWorld(Vec3 camera, Camera view) {
        Vector3f rotated = camera.toVector3f().rotate(view.rotation());
        return new Vec3(rotated.x, rotated.y, rotated.z);
    }

    /**
     * Ratio of the world view's half-FOV tangent to the hand view's half-FOV tangent, used to carry hand-space
     * offsets over into the world view.
     */
    public static double ratio(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        MonowireFovAccessor gameRenderer = (MonowireFovAccessor) minecraft.gameRenderer;
        Camera camera = minecraft.gameRenderer.getMainCamera();
        double worldVertical = gameRenderer.chrome$wireFov(camera, partialTick, true);
        double handVertical = gameRenderer.chrome$wireFov(camera, partialTick, false);
        // Equal FOVs give 1. With a 90° world view and a 70° hand view, tan 45° / tan 35° ≈ 1 /
        // 0.700 ≈ 1.43.
        return Math.tan(Math.toRadians(worldVertical * 0.5)) / Math.tan(Math.toRadians(handVertical * 0.5));
    }

    /** Converts a hand-space offset into world space, scaling its camera-space x and y by the FOV ratio. */
    public static Vec3 handToWorld(Vec3 handOffset, Camera camera, double ratio) {
        Vec3 cameraOffset = toCamera(handOffset, camera);
        // Only x and y are scaled, because FOV changes spread across the view, not depth along it.
        return toWorld(new Vec3(cameraOffset.x * ratio, cameraOffset.y * ratio, cameraOffset.z), camera);
    }
}
