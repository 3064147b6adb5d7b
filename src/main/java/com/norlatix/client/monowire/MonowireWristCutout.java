/*
 * Renders a model cube face by face and cuts a rectangular hole into the face that points along
 * the arm's outer x side. render picks that face by its normal, clips a fixed z and y window to
 * the face's bounds, and replaces the face with up to four strips around the window through patch.
 * Every other face goes whole to emitFace. Both routes end in emit, which turns model pixels into
 * block units and applies the pose.
 */
package com.norlatix.client.monowire;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

public final class MonowireWristCutout {
    /**
     * The hole's y range, in model pixels, before it is clipped to the face.
     */
    public static final float MIN_Y = 2.0F, MAX_Y = 7.0F;

    public static void render(ModelPart.Cube cube, boolean left, PoseStack.Pose pose, VertexConsumer consumer,
                              int light, int overlay, int color) {
        for (ModelPart.Polygon face : cube.polygons) {
            // For the right arm the face qualifies only if its normal points within about 25
            // degrees of +x; the left arm mirrors this to -x.
            if (face.normal.x * (left ? -1 : 1) < 0.9F) {
                emitFace(face, pose, consumer, light, overlay, color);
                continue;
            }
            float minZ = Float.POSITIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY, minY = Float.POSITIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
            for (ModelPart.Vertex vertex : face.vertices) {
                minZ = Math.min(minZ, vertex.pos.z);
                maxZ = Math.max(maxZ, vertex.pos.z);
                minY = Math.min(minY, vertex.pos.y);
                maxY = Math.max(maxY, vertex.pos.y);
            }
            // The hole is a fixed 2.3 pixels wide, centred on z 0.
            float z0 = Math.max(minZ, -1.15F);
            float z1 = Math.min(maxZ, 1.15F);
            float y0 = Math.max(minY, MIN_Y);
            float y1 = Math.min(maxY, MAX_Y);
            // If the window misses the face, the face is drawn whole.
            if (z0 >= z1 || y0 >= y1) {
                emitFace(face, pose, consumer, light, overlay, color);
                continue;
            }
            // The four strips tile the face minus the window. For a face spanning z -2..2 and y
            // 0..12, they are y 0..2 and y 7..12 at full width, then z -2..-1.15 and z 1.15..2 for
            // y 2..7.
            patch(face, minZ, maxZ, minY, y0, pose, consumer, light, overlay, color);
            patch(face, minZ, maxZ, y1, maxY, pose, consumer, light, overlay, color);
            patch(face, minZ, z0, y0, y1, pose, consumer, light, overlay, color);
            patch(face, z1, maxZ, y0, y1, pose, consumer, light, overlay, color);
        }
    }

    /**
     * Redraws the face as a rectangle covering z0..z1 and y0..y1 and interpolates its UVs from the
     * original face. A strip with no area is skipped.
     */
    private static void patch(ModelPart.Polygon face, float z0, float z1, float y0, float y1, PoseStack.Pose pose,
                              VertexConsumer consumer, int light, int overlay, int color) {
        if (z0 >= z1 || y0 >= y1) {
            return;
        }
        float minZ = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        for (ModelPart.Vertex vertex : face.vertices) {
            minZ = Math.min(minZ, vertex.pos.z);
            minY = Math.min(minY, vertex.pos.y);
        }
        // Vertices 0→1 and 0→3 are taken as the face's two edges. Cramer's rule then turns any (z,
        // y) into fractions along them. For example, corner (-2, 0), zSpan (2, 0), ySpan (-2, 12)
        // and point (0, 6) give determinant 48 and fractions 0.5 and 0.5.
        ModelPart.Vertex corner = face.vertices[0];
        ModelPart.Vertex zSpan = face.vertices[1];
        ModelPart.Vertex ySpan = face.vertices[3];
        float dzu = zSpan.pos.z - corner.pos.z;
        float dzv = zSpan.pos.y - corner.pos.y;
        float dyu = ySpan.pos.z - corner.pos.z;
        float dyv = ySpan.pos.y - corner.pos.y;
        float determinant = dzu * dyv - dzv * dyu;
        for (ModelPart.Vertex vertex : face.vertices) {
            // Each vertex moves to the patch corner that matches its place on the face, within a
            // 0.001 tolerance. This keeps the face's vertex order and winding.
            float z = Math.abs(vertex.pos.z - minZ) < 1.0E-3F ? z0 : z1;
            float y = Math.abs(vertex.pos.y - minY) < 1.0E-3F ? y0 : y1;
            float deltaZ = z - corner.pos.z;
            float deltaY = y - corner.pos.y;
            float zFraction = (deltaZ * dyv - deltaY * dyu) / determinant;
            float yFraction = (dzu * deltaY - dzv * deltaZ) / determinant;
            ModelPart.Vertex mapped = new ModelPart.Vertex(corner.pos.x, y, z,
                    corner.u + zFraction * (zSpan.u - corner.u) + yFraction * (ySpan.u - corner.u),
                    corner.v + zFraction * (zSpan.v - corner.v) + yFraction * (ySpan.v - corner.v));
            emit(mapped, face.normal, pose, consumer, light, overlay, color);
        }
    }

    private static void emitFace(ModelPart.Polygon face, PoseStack.Pose pose, VertexConsumer consumer, int light,
                                 int overlay, int color) {
        for (ModelPart.Vertex vertex : face.vertices) {
            emit(vertex, face.normal, pose, consumer, light, overlay, color);
        }
    }

    private static void emit(ModelPart.Vertex vertex, Vector3f normal, PoseStack.Pose pose, VertexConsumer consumer,
                             int light, int overlay, int color) {
        // Model coordinates are in pixels, so dividing by 16 gives block units before the pose
        // matrix is applied.
        Vector3f pos = pose.pose().transformPosition(vertex.pos.x / 16.0F, vertex.pos.y / 16.0F, vertex.pos.z / 16.0F, new Vector3f());
        Vector3f transformedNormal = pose.transformNormal(normal, new Vector3f());
        consumer.addVertex(pos.x, pos.y, pos.z, color, vertex.u, vertex.v, overlay, light, transformedNormal.x, transformedNormal.y, transformedNormal.z);
    }
}
