// Stand-in for the host class com.mojang.blaze3d.vertex.PoseStack (not served by any registry): a real stack of position and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }
    public void pushPose() { poses.addLast(last().copy()); }
    public void popPose() { poses.removeLast(); }
    public Pose last() { return poses.getLast(); }
    public boolean isEmpty() { return poses.size() == 1; }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }
    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) { if (x < 0) p.normal.scale(-1); return; }
        float ix = 1 / x, iy = 1 / y, iz = 1 / z, k = (float) (1 / Math.cbrt(ix * iy * iz));
        p.normal.scale(k * ix, k * iy, k * iz);
    }
    public void mulPose(Quaternionf q) { Pose p = last(); p.pose.rotate(q); p.normal.rotate(q); }
    public void mulPose(Matrix4f m) { Pose p = last(); p.pose.mul(m); p.normal.mul(new Matrix3f(m).invert().transpose()); }
    public void rotateAround(Quaternionf q, float x, float y, float z) { Pose p = last(); p.pose.rotateAround(q, x, y, z); p.normal.rotate(q); }
    public void setIdentity() { Pose p = last(); p.pose.identity(); p.normal.identity(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
        public Vector3f transformNormal(Vector3f n, Vector3f dest) { return normal.transform(n, dest).normalize(); }
    }
}
