/*
 * Holds the Gorilla Arms mesh as immutable quads keyed by arm variant and then by part. load
 * parses a format-2 JSON mesh with four variants, each with upper, forearm and hand quad lists,
 * and builds a fifth part, frame, by refitting named forearm hardware pieces into the fixed boxes
 * in FRAME_BOUNDS. renderArm and renderFrameHardware both move the pose onto the model part, shift
 * it by center, mirror the left arm, and call renderPart, which writes each quad's vertices into
 * the buffer chosen for its material.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

/**
 * Gorilla Arms mesh loaded from JSON, grouped by arm variant and part.
 * The left arm renders mirrored with scale(-1,1,1).
 */
public record GorillaGeometry(Map<String, Map<String, List<GorillaGeometry.Quad>>> variants) {
    /**
     * A face of the mesh: piece names the hardware piece it belongs to, normal is baked into the
     * file, and material picks the buffer at render time.
     */
    public record Quad(String piece, Vector3f normal, List<Vertex> vertices, String material) {
    }

    /**
     * Position in mesh units as stored, with texture coordinates u and v.
     */
    public record Vertex(Vector3f position, float u, float v) {
    }

    /**
     * Target boxes (min xyz, max xyz, in pixels) the frame hardware pieces
     * are fitted into; slim variants narrow X by a quarter.
     */
    private static final Map<String, float[]> FRAME_BOUNDS = Map.of(
            "upper_actuator_mount", new float[]{-2.35F, 4.875F, -1.125F, -1.95F, 5.25F, 1.125F},
            "lower_actuator_mount", new float[]{-2.35F, 6.875F, -1.125F, -1.95F, 7.25F, 1.125F},
            "outer_copper_actuator", new float[]{-2.25F, 5.0F, 0.375F, -1.95F, 7.125F, 0.75F},
            "inner_copper_actuator", new float[]{-2.25F, 5.0F, -0.75F, -1.95F, 7.125F, -0.375F},
            "outer_brass_actuator_sleeve", new float[]{-2.35F, 5.125F, 0.25F, -1.9F, 5.625F, 0.875F},
            "inner_brass_actuator_sleeve", new float[]{-2.35F, 5.125F, -0.875F, -1.9F, 5.625F, -0.25F});

    /**
     * Throws when format is not 2; a missing variant, part array or field fails with an exception
     * from the JSON accessors.
     */
    public static GorillaGeometry load(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        if (root.get("format").getAsInt() != 2) {
            throw new IllegalArgumentException("Unsupported Gorilla mesh format");
        }
        Map<String, Map<String, List<Quad>>> loaded = new HashMap<>();
        for (String variant : List.of("right", "left", "slim_right", "slim_left")) {
            JsonObject pieces = root.getAsJsonObject("variants").getAsJsonObject(variant);
            Map<String, List<Quad>> groups = new HashMap<>();
            for (String key : List.of("upper", "forearm", "hand")) {
                List<Quad> quads = new ArrayList<>();
                // Each element holds a normal of three numbers, vertices as five-number arrays of
                // x, y, z, u and v, and the piece and material strings.
                for (JsonElement element : pieces.getAsJsonArray(key)) {
                    JsonObject data = element.getAsJsonObject();
                    JsonArray bakedNormal = data.getAsJsonArray("normal");
                    List<Vertex> vertices = new ArrayList<>();
                    for (JsonElement vertexElement : data.getAsJsonArray("vertices")) {
                        JsonArray vertex = vertexElement.getAsJsonArray();
                        vertices.add(new Vertex(
                                new Vector3f(vertex.get(0).getAsFloat(), vertex.get(1).getAsFloat(), vertex.get(2).getAsFloat()),
                                vertex.get(3).getAsFloat(),
                                vertex.get(4).getAsFloat()));
                    }
                    quads.add(new Quad(data.get("piece").getAsString(),
                            new Vector3f(bakedNormal.get(0).getAsFloat(), bakedNormal.get(1).getAsFloat(), bakedNormal.get(2).getAsFloat()),
                            List.copyOf(vertices), data.get("material").getAsString()));
                }
                groups.put(key, List.copyOf(quads));
            }
            // frame comes from the forearm quads; slim variants are known by their name prefix.
            groups.put("frame", fitFrame(groups.get("forearm"), variant.startsWith("slim_")));
            loaded.put(variant, Map.copyOf(groups));
        }
        return new GorillaGeometry(Map.copyOf(loaded));
    }

    /**
     * Rescales each forearm hardware piece listed in FRAME_BOUNDS from its
     * authored bounding box into its target box.
     */
    private static List<Quad> fitFrame(List<Quad> forearmQuads, boolean slim) {
        // First pass: one bounding box per listed piece, grown over all of its hardware quads.
        Map<String, float[]> authored = new HashMap<>();
        for (Quad quad : forearmQuads) {
            if (!quad.material().equals("hardware") || !FRAME_BOUNDS.containsKey(quad.piece())) continue;
            float[] bounds = authored.computeIfAbsent(quad.piece(), ignored -> new float[]{
                    Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                    Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY});
            for (Vertex vertex : quad.vertices()) {
                for (int axis = 0; axis < 3; axis++) {
                    float value = vertex.position().get(axis);
                    bounds[axis] = Math.min(bounds[axis], value);
                    bounds[axis + 3] = Math.max(bounds[axis + 3], value);
                }
            }
        }
        // Each piece in FRAME_BOUNDS must appear as hardware in the forearm, or loading fails.
        if (!authored.keySet().equals(FRAME_BOUNDS.keySet())) {
            throw new IllegalArgumentException("Missing Gorilla frame hardware");
        }
        List<Quad> fitted = new ArrayList<>();
        for (Quad quad : forearmQuads) {
            float[] target = FRAME_BOUNDS.get(quad.piece());
            if (target == null || !quad.material().equals("hardware")) continue;
            float[] source = authored.get(quad.piece());
            List<Vertex> vertices = new ArrayList<>();
            for (Vertex vertex : quad.vertices()) {
                Vector3f position = new Vector3f();
                for (int axis = 0; axis < 3; axis++) {
                    // Second pass maps each coordinate by its fraction across the piece's box. For
                    // a source X box of -2 to 2, X 0 gives fraction 0.5 and a target X of -2.35 +
                    // 0.5 × 0.4 = -2.15 pixels, which is -0.134375 blocks, or -0.10078125 when
                    // slim.
                    float fraction = (vertex.position().get(axis) - source[axis])
                            / (source[axis + 3] - source[axis]);
                    position.setComponent(axis, (target[axis] + fraction * (target[axis + 3] - target[axis])) / 16.0F
                            * (axis == 0 && slim ? 0.75F : 1.0F));
                }
                vertices.add(new Vertex(position, vertex.u(), vertex.v()));
            }
            // The normal is copied as is, since the mapping only stretches each axis.
            fitted.add(new Quad(quad.piece(), new Vector3f(quad.normal()), List.copyOf(vertices), quad.material()));
        }
        return List.copyOf(fitted);
    }

    public List<Quad> part(boolean left, boolean slim, String part) {
        // Picks the variant key, such as slim_left; an unknown part name returns null.
        return variants.get((slim ? "slim_" : "") + (left ? "left" : "right")).get(part);
    }

    /**
     * Renders upper arm, forearm and hand on the given arm part, offset by
     * center along X and mirrored for the left arm.
     */
    public void renderArm(
            boolean left,
            boolean slim,
            ModelPart arm,
            float center,
            PoseStack stack,
            Function<String, VertexConsumer> buffers,
            boolean sleeve,
            int light,
            int overlay
    ) {
        // The try/finally pops the pose even when drawing throws, so the caller's stack stays
        // balanced.
        stack.pushPose();
        try {
            arm.translateAndRotate(stack);
            stack.translate(center, 0.0F, 0.0F);
            // Mirroring after the center shift flips the mesh around the arm's center line.
            if (left) stack.scale(-1.0F, 1.0F, 1.0F);
            for (String part : List.of("upper", "forearm", "hand")) {
                renderPart(left, slim, part, stack.last(), buffers, sleeve, light, overlay);
            }
        } finally {
            stack.popPose();
        }
    }

    public void renderFrameHardware(
            boolean left,
            boolean slim,
            ModelPart arm,
            float center,
            PoseStack stack,
            VertexConsumer buffer,
            int light,
            int overlay
    ) {
        stack.pushPose();
        try {
            arm.translateAndRotate(stack);
            stack.translate(center, 0.0F, 0.0F);
            if (left) stack.scale(-1.0F, 1.0F, 1.0F);
            // Frame quads are all hardware, so one buffer serves every material, and sleeve is
            // off.
            renderPart(left, slim, "frame", stack.last(), ignored -> buffer, false, light, overlay);
        } finally {
            stack.popPose();
        }
    }

    public void renderPart(
            boolean left,
            boolean slim,
            String part,
            PoseStack.Pose pose,
            Function<String, VertexConsumer> buffers,
            boolean sleeve,
            int light,
            int overlay
    ) {
        for (Quad quad : part(left, slim, part)) {
            // Sleeve quads are skipped when the sleeve is hidden, and quads whose material has no
            // buffer are skipped too.
            if (quad.material().equals("sleeve") && !sleeve) continue;
            VertexConsumer buffer = buffers.apply(quad.material());
            if (buffer == null) continue;
            // The normal goes through the pose's normal matrix and positions through its pose
            // matrix, and every vertex is written in opaque white.
            Vector3f normal = pose.transformNormal(quad.normal(), new Vector3f());
            for (Vertex vertex : quad.vertices()) {
                Vector3f position = pose.pose().transformPosition(vertex.position(), new Vector3f());
                buffer.addVertex(position.x, position.y, position.z, 0xFFFFFFFF,
                        vertex.u(), vertex.v(), overlay, light, normal.x, normal.y, normal.z);
            }
        }
    }
}
