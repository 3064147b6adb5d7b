/*
 * Represents each body part as an oriented box and finds where a line segment first meets one.
 * rotated() turns a quaternion into the box's three world axes; raycast() projects the segment
 * into those axes and clips it against each pair of faces; nearest() runs raycast() over a list of
 * boxes and keeps the hit closest to the segment start.
 */
package com.norlatix.body.hitbox;

import com.norlatix.body.BodyPart;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Each part is an oriented box (center, three axes, half-extents), so the rotated faces decide
 * what is hit.
 */
public record BodyBox(BodyPart part, Vec3 center, Vec3 axisX, Vec3 axisY, Vec3 axisZ, Vec3 half) {

    /**
     * The axes are normalised so that the dot products in raycast give local coordinates in world
     * units, comparable directly with the half-extents.
     */
    public BodyBox {
        axisX = axisX.normalize();
        axisY = axisY.normalize();
        axisZ = axisZ.normalize();
    }

    public static BodyBox rotated(BodyPart part, Vec3 center, Quaterniond rotation, Vec3 half) {
        return new BodyBox(
                part,
                center,
                transform(rotation, new Vec3(1, 0, 0)),
                transform(rotation, new Vec3(0, 1, 0)),
                transform(rotation, new Vec3(0, 0, 1)),
                half);
    }

    public static Vec3 transform(Quaterniond rotation, Vec3 vector) {
        var transformed = rotation.transform(new Vector3d(vector.x, vector.y, vector.z));
        return new Vec3(transformed.x, transformed.y, transformed.z);
    }

    /**
     * Slab clipping: enter and exit are fractions of the segment, starting at 0 and 1, and each
     * axis narrows them. Padding grows every half-extent equally. A start already inside the box
     * leaves enter at 0, so the start itself is returned.
     */
    public Optional<Vec3> raycast(Vec3 start, Vec3 end, double padding) {
        Vec3 relativeStart = start.subtract(center);
        Vec3 direction = end.subtract(start);
        double[] origin = {
                relativeStart.dot(axisX), relativeStart.dot(axisY), relativeStart.dot(axisZ)};
        double[] delta = {
                direction.dot(axisX), direction.dot(axisY), direction.dot(axisZ)};
        double[] halfExtent = {half.x + padding, half.y + padding, half.z + padding};
        double enter = 0;
        double exit = 1;
        for (int axis = 0; axis < 3; axis++) {
            // A segment parallel to this pair of faces never crosses them, so it misses unless it
            // already lies between them.
            if (Math.abs(delta[axis]) < 1e-8) {
                if (Math.abs(origin[axis]) > halfExtent[axis]) return Optional.empty();
            } else {
                // Example: origin 2, half-extent 0.5, delta -4 gives near 0.625 and far 0.375, so
                // enter becomes at least 0.375 and exit at most 0.625.
                double near = (-halfExtent[axis] - origin[axis]) / delta[axis];
                double far = (halfExtent[axis] - origin[axis]) / delta[axis];
                enter = Math.max(enter, Math.min(near, far));
                exit = Math.min(exit, Math.max(near, far));
                if (enter > exit) return Optional.empty();
            }
        }
        return Optional.of(start.add(direction.scale(enter)));
    }

    public static Optional<Hit> nearest(List<BodyBox> boxes, Vec3 start, Vec3 end, double padding) {
        Hit nearest = null;
        for (BodyBox box : boxes) {
            var hit = box.raycast(start, end, padding);
            if (hit.isEmpty()) continue;
            double distance = start.distanceTo(hit.get());
            // Strict comparison means that on equal distance the box earlier in the list wins.
            if (nearest == null || distance < nearest.distance())
                nearest = new Hit(box.part, hit.get(), distance);
        }
        return Optional.ofNullable(nearest);
    }

    public record Hit(BodyPart part, Vec3 point, double distance) {}
}
