/*
 * Writes a vanilla model cube's faces straight into a vertex buffer with its Y extent changed,
 * either scaled about the top edge or cut off below it. Both methods transform each vertex by the
 * pose, convert model pixels to blocks by dividing by 16, reuse one scratch vector for positions
 * and keep each face's normal unchanged.
 */
package com.norlatix.client.body;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

/** Emits vanilla model cubes stretched or clipped along their Y axis. */
public final class ClippedLimbRenderer {
    /** Scales the cube's vertices along Y, keeping its top edge in place. */
    public static void stretched(ModelPart.Cube cube, float scale, PoseStack.Pose pose, VertexConsumer buffer,
                                 int packedLight, int packedOverlay, int color) {
        // The scratch vector can be reused because addVertex reads its components before the next
        // transform.
        Vector3f scratch = new Vector3f();
        for (ModelPart.Polygon polygon : cube.polygons) {
            Vector3f normal = pose.transformNormal(polygon.normal, new Vector3f());
            for (ModelPart.Vertex vertex : polygon.vertices) {
                // Example: with minY -2 and scale 0.5, a vertex at y 10 moves to -2 + 12 * 0.5 =
                // 4.
                float y = cube.minY + (vertex.pos.y() - cube.minY) * scale;
                Vector3f position = pose.pose().transformPosition(
                        vertex.pos.x() / 16f, y / 16f, vertex.pos.z() / 16f, scratch);
                buffer.addVertex(position.x(), position.y(), position.z(), color, vertex.u, vertex.v,
                        packedOverlay, packedLight, normal.x(), normal.y(), normal.z());
            }
        }
    }

    /** Cuts the cube off at the given length below its top edge. */
    public static void render(ModelPart.Cube cube, float visibleLength, PoseStack.Pose pose,
                              VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Model Y grows downward, so the visible part runs from minY down to cutoff; a length past
        // the cube's height leaves the cube whole.
        float cutoff = cube.minY + Math.min(visibleLength, cube.maxY - cube.minY);
        Vector3f scratch = new Vector3f();
        for (ModelPart.Polygon polygon : cube.polygons) {
            Vector3f normal = pose.transformNormal(polygon.normal, new Vector3f());
            // Faces with mostly horizontal normals run along the limb; the top and bottom caps are
            // only moved.
            boolean lengthwiseSide = Math.abs(polygon.normal.y()) < 0.5f;
            // Clipped side vertices take U/V interpolated toward the matching upper vertex,
            // so the texture is cut rather than squashed.
            for (ModelPart.Vertex vertex : polygon.vertices) {
                float y = Math.min(vertex.pos.y(), cutoff);
                float u = vertex.u, v = vertex.v;
                if (lengthwiseSide && y < vertex.pos.y()) {
                    for (ModelPart.Vertex other : polygon.vertices) {
                        if (other.pos.y() < vertex.pos.y()
                                && Math.abs(other.pos.x() - vertex.pos.x()) < 1.0E-3f
                                && Math.abs(other.pos.z() - vertex.pos.z()) < 1.0E-3f) {
                            // Example: with the upper vertex at y 0, this one at 12 and cutoff 4,
                            // lerp is 1/3, so the UV lands a third of the way down the face.
                            float lerp = (y - other.pos.y()) / (vertex.pos.y() - other.pos.y());
                            u = other.u + (vertex.u - other.u) * lerp;
                            v = other.v + (vertex.v - other.v) * lerp;
                            break;
                        }
                    }
                }
                Vector3f position = pose.pose().transformPosition(
                        vertex.pos.x() / 16f, y / 16f, vertex.pos.z() / 16f, scratch);
                buffer.addVertex(position.x(), position.y(), position.z(), color, u, v,
                        packedOverlay, packedLight, normal.x(), normal.y(), normal.z());
            }
        }
    }
}
