/*
 * Loads a mesh from JSON and draws it on a humanoid model. Load accepts only format 1 and needs
 * two z bounds in "neck_z", with the end above the start. Under "parts" it reads body, head and
 * neck lists of four-vertex quads, each stored as an unmodifiable copy. render draws body quads
 * under the body part's transform, and head quads under the head part's transform pushed along z
 * by dockOffset. Neck quads are bent between those two frames by their z, then moved by the
 * caller's pose.
 */
package com.norlatix.client.cyberware;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Sandevistan geometry parsed once from JSON and baked per render.
 *
 * <p>The file holds coordinates, normals, and UVs for each quad directly.
 */
public final class SandevistanGeometry {
    /**
     * Read from a five-number array in the order x, y, z, u, v.
     */
    record Vertex(float x, float y, float z, float u, float v) {}

    /**
     * The stored normal is used only for the rigid body and head; neck quads compute their own
     * after bending.
     */
    record Quad(String piece, Vector3f normal, List<Vertex> vertices) {}

    private final List<Quad> body;
    private final List<Quad> head;
    private final List<Quad> neck;
    /**
     * Load ensures neckEnd is above neckStart, so the neck blend never divides by zero or runs
     * backwards.
     */
    private final float neckStart;
    private final float neckEnd;

    private SandevistanGeometry(List<Quad> body, List<Quad> head, List<Quad> neck,
                               float neckStart, float neckEnd) {
        this.body = body;
        this.head = head;
        this.neck = neck;
        this.neckStart = neckStart;
        this.neckEnd = neckEnd;
    }

    public static SandevistanGeometry load(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        // Any format other than 1 is rejected before anything else is read.
        if (root.get("format").getAsInt() != 1) {
            throw new IllegalArgumentException("Unknown Sandevistan mesh format");
        }
        JsonArray neckBounds = root.getAsJsonArray("neck_z");
        float neckStart = neckBounds.get(0).getAsFloat();
        float neckEnd = neckBounds.get(1).getAsFloat();
        // Written as a negation so that NaN bounds are also rejected, since every comparison with
        // NaN is false.
        if (!(neckEnd > neckStart)) {
            throw new IllegalArgumentException("Neck attachment must have length");
        }
        JsonObject groups = root.getAsJsonObject("parts");
        return new SandevistanGeometry(
                readPart(groups.getAsJsonArray("body")),
                readPart(groups.getAsJsonArray("head")),
                readPart(groups.getAsJsonArray("neck")),
                neckStart,
                neckEnd);
    }

    private static List<Quad> readPart(JsonArray faces) {
        List<Quad> quads = new ArrayList<>();
        for (JsonElement faceJson : faces) {
            JsonObject face = faceJson.getAsJsonObject();
            JsonArray normal = face.getAsJsonArray("normal");
            JsonArray points = face.getAsJsonArray("vertices");
            // Each face must have exactly four points and a three-part normal.
            if (points.size() != 4 || normal.size() != 3) {
                throw new IllegalArgumentException("Expected a cuboid quad");
            }
            List<Vertex> vertices = new ArrayList<>();
            for (JsonElement pointJson : points) {
                JsonArray point = pointJson.getAsJsonArray();
                vertices.add(new Vertex(
                        point.get(0).getAsFloat(),
                        point.get(1).getAsFloat(),
                        point.get(2).getAsFloat(),
                        point.get(3).getAsFloat(),
                        point.get(4).getAsFloat()));
            }
            quads.add(new Quad(
                    face.get("piece").getAsString(),
                    new Vector3f(
                            normal.get(0).getAsFloat(),
                            normal.get(1).getAsFloat(),
                            normal.get(2).getAsFloat()),
                    List.copyOf(vertices)));
        }
        return List.copyOf(quads);
    }

    List<Quad> body() {
        return body;
    }

    List<Quad> head() {
        return head;
    }

    List<Quad> neck() {
        return neck;
    }

    public void render(PoseStack pose, ModelPart body, ModelPart head,
                       float dockOffset, boolean renderHead, VertexConsumer consumer, int light, int overlay) {
        // The push and pop sit in try/finally so the caller's stack stays balanced even if drawing
        // throws.
        pose.pushPose();
        try {
            body.translateAndRotate(pose);
            renderRigid(this.body, pose.last(), consumer, light, overlay);
        } finally {
            pose.popPose();
        }
        // Returning here skips the neck as well as the head.
        if (!renderHead) {
            return;
        }
        pose.pushPose();
        try {
            head.translateAndRotate(pose);
            // The neck's head frame gets the same dock offset, so its head end follows the head
            // mesh.
            pose.translate(0.0F, 0.0F, dockOffset);
            renderRigid(this.head, pose.last(), consumer, light, overlay);
        } finally {
            pose.popPose();
        }

        // The neck stretches from the body frame at neckStart to the head
        // frame at neckEnd; it is built in model space and then moved by the
        // root pose.
        PoseStack bodyPose = new PoseStack();
        // Fresh stacks start at identity, so these matrices hold only the part transforms; the
        // root pose is applied afterwards, per vertex.
        body.translateAndRotate(bodyPose);
        PoseStack headPose = new PoseStack();
        head.translateAndRotate(headPose);
        headPose.translate(0.0F, 0.0F, dockOffset);
        for (Quad quad : neck) {
            List<Vector3f> transformed = quad.vertices().stream()
                    .map(vertex -> neckPosition(vertex, bodyPose.last().pose(), headPose.last().pose())).toList();
            // Bending tilts each face, so the normal is taken from the cross product of the edges
            // from vertex 0 to vertices 1 and 2.
            Vector3f naturalNormal = new Vector3f(transformed.get(1)).sub(transformed.get(0))
                    .cross(new Vector3f(transformed.get(2)).sub(transformed.get(0)));
            // A quad squashed to almost no area is skipped, because normalizing a near-zero vector
            // would give unusable values.
            if (naturalNormal.lengthSquared() < 1.0E-12F) {
                continue;
            }
            naturalNormal.normalize();
            Vector3f normal = pose.last().transformNormal(naturalNormal, new Vector3f());
            for (int index = 0; index < 4; index++) {
                Vector3f position = pose.last().pose().transformPosition(transformed.get(index), new Vector3f());
                emit(consumer, position, quad.vertices().get(index), normal, light, overlay);
            }
        }
    }

    Vector3f neckPosition(Vertex vertex, Matrix4f neckBody, Matrix4f neckHead) {
        // With neckStart 2, neckEnd 6 and vertex z 3, t is 0.25, so the point lies a quarter of
        // the way from its body-frame position to its head-frame position. A z outside the bounds
        // gives t outside 0 to 1 and extends the line past either end.
        float t = (vertex.z() - neckStart) / (neckEnd - neckStart);
        // The vertex's own z is replaced by each bound, so only its x and y carry into the two end
        // points.
        Vector3f bodyPosition = neckBody.transformPosition(vertex.x(), vertex.y(), neckStart, new Vector3f());
        Vector3f headPosition = neckHead.transformPosition(vertex.x(), vertex.y(), neckEnd, new Vector3f());
        return bodyPosition.lerp(headPosition, t);
    }

    private static void renderRigid(List<Quad> quads, PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
        for (Quad quad : quads) {
            Vector3f normal = pose.transformNormal(quad.normal(), new Vector3f());
            for (Vertex vertex : quad.vertices()) {
                Vector3f position = pose.pose().transformPosition(vertex.x(), vertex.y(), vertex.z(), new Vector3f());
                emit(consumer, position, vertex, normal, light, overlay);
            }
        }
    }

    private static void emit(VertexConsumer consumer, Vector3f position, Vertex vertex, Vector3f normal, int light, int overlay) {
        // A colour of -1 is opaque white, so the texture's colours pass through unchanged.
        consumer.addVertex(position.x(), position.y(), position.z(), -1,
                vertex.u(), vertex.v(), overlay, light, normal.x(), normal.y(), normal.z());
    }
}
