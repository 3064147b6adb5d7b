/*
 * Loads a rig of bones, textured quads and named locator points from JSON, then draws it attached
 * to a player model part. load rejects input unless bones come before their children, names are
 * unique, faces have four vertices and locators name known bones. render applies the anchor part's
 * transform, an X offset, mirroring for the left side and 0.75 X narrowing for slim skins. It then
 * walks the bone tree from each root, emitting vertices and collecting locator positions. poses
 * walks the same tree into bare matrices without the anchor. Fit derives the arm's horizontal
 * center and slimness from a model part.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public record CyberwareRig(List<CyberwareRig.Bone> bones, Map<String, CyberwareRig.Locator> locators) {
    /**
     * center is in blocks: cube coordinates are sixteenths, so the cube midpoint (minX + maxX) / 2
     * is divided by 16, giving the /32 below.
     */
    public record Fit(float center, boolean slim) {
        public static Fit of(AbstractClientPlayer player, HumanoidArm side, ModelPart bone) {
            // This default applies when the bone's root has no cube: an inset of 2/64 or 4/64,
            // negated for the right side.
            boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
            float inset = slim ? 2 / 64f : 4 / 64f;
            // One-element array so the visitor lambda can replace the result.
            Fit[] fit = new Fit[]{new Fit(side == HumanoidArm.LEFT ? inset : -inset, slim)};
            bone.visit(new PoseStack(), (pose, path, index, cube) -> {
                // Only the first cube of the part itself counts. Cube x from −1 to 3 gives center
                // 2/32 = 0.0625, and a width of 4 (≥ 3.5) means not slim.
                if (path.isEmpty() && index == 0) fit[0] = new Fit((cube.minX + cube.maxX) / 32f, cube.maxX - cube.minX < 3.5f);
            });
            return fit[0];
        }
    }

    public record Bone(String name, String parent, Vector3f pivot, Vector3f rotation, List<Quad> quads) {}

    public record Vertex(Vector3f point, float u, float v) {}

    public record Quad(String piece, Vector3f normal, List<Vertex> vertices) {}
    public record Locator(String bone, Vector3f point) {}
    /**
     * Per-bone animation from the render/poses callback: position is added after the pivot,
     * rotation is added to the bone's rest rotation, and scale multiplies last.
     */
    public record Transform(Vector3f position, Vector3f rotation, Vector3f scale) {
        public static final Transform IDENTITY = new Transform(new Vector3f(), new Vector3f(), new Vector3f(1));
    }

    /**
     * Reads only the first three elements, so vertex arrays can carry u and v after x, y, z.
     */
    private static Vector3f vector(JsonArray array) { return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()); }

    public static CyberwareRig load(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        // Only format 1 is accepted; any other value fails before any bone is read.
        if (root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported cyberware rig");
        List<Bone> bones = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (JsonElement rawBone : root.getAsJsonArray("bones")) {
            JsonObject bone = rawBone.getAsJsonObject();
            String name = bone.get("name").getAsString();
            // A JSON null parent marks a root bone.
            String parent = bone.get("parent").isJsonNull() ? null : bone.get("parent").getAsString();
            // Requiring each parent to appear earlier also rules out cycles, so the recursive
            // walks always terminate.
            if (names.contains(name) || parent != null && !names.contains(parent)) throw new IllegalArgumentException("Rig bones must have unique names and precede their children");
            names.add(name);
            List<Quad> quads = new ArrayList<>();
            for (JsonElement rawQuad : bone.getAsJsonArray("quads")) {
                JsonObject quad = rawQuad.getAsJsonObject();
                List<Vertex> vertices = new ArrayList<>();
                for (JsonElement rawVertex : quad.getAsJsonArray("vertices")) {
                    JsonArray vertex = rawVertex.getAsJsonArray();
                    // Each vertex is a flat array [x, y, z, u, v].
                    vertices.add(new Vertex(vector(vertex), vertex.get(3).getAsFloat(), vertex.get(4).getAsFloat()));
                }
                if (vertices.size() != 4) throw new IllegalArgumentException("Rig face must be a quad");
                quads.add(new Quad(quad.get("piece").getAsString(), vector(quad.getAsJsonArray("normal")), List.copyOf(vertices)));
            }
            bones.add(new Bone(name, parent, vector(bone.getAsJsonArray("pivot")), vector(bone.getAsJsonArray("rotation")), List.copyOf(quads)));
        }
        Map<String, Locator> locators = new HashMap<>();
        for (var entry : root.getAsJsonObject("locators").entrySet()) {
            JsonObject locator = entry.getValue().getAsJsonObject();
            String bone = locator.get("bone").getAsString();
            if (!names.contains(bone)) throw new IllegalArgumentException("Unknown locator bone: " + bone);
            locators.put(entry.getKey(), new Locator(bone, vector(locator.getAsJsonArray("position"))));
        }
        // The lists and map are copied into unmodifiable ones, so the record cannot be changed
        // after loading.
        return new CyberwareRig(List.copyOf(bones), Map.copyOf(locators));
    }

    public Map<String, Vec3> render(boolean left, boolean slim, ModelPart anchor, float pieceOffset, PoseStack stack, Function<String, Transform> transforms, VertexConsumer buffer, int light, int overlay) {
        // Draws every bone with no vertical lift.
        return render(left, slim, anchor, pieceOffset, stack, transforms, buffer, light, overlay, bone -> true, 0);
    }

    public Map<String, Vec3> render(boolean left, boolean slim, ModelPart anchor, float pieceOffset, PoseStack stack, Function<String, Transform> transforms, VertexConsumer buffer, int light, int overlay, Predicate<String> visible, float rootLift) {
        stack.pushPose();
        try {
            anchor.translateAndRotate(stack);
            // The offset is applied before the mirror scale, so pieceOffset moves along the
            // anchor's unmirrored X axis.
            stack.translate(pieceOffset, 0, 0);
            stack.scale((left ? -1 : 1) * (slim ? .75f : 1), 1, 1);
            // Applied after the X scale, so the lift is neither mirrored nor narrowed.
            stack.translate(0, rootLift, 0);
            Map<String, Vec3> positions = new HashMap<>();
            // Only roots start a walk, and each child is reached through its parent's name.
            for (Bone root : bones) if (root.parent() == null) render(root, stack, transforms, buffer, light, overlay, positions, visible);
            return Map.copyOf(positions);
        } finally { stack.popPose(); }
    }

    public Map<String, Matrix4f> poses(Function<String, Transform> transforms) {
        Map<String, Matrix4f> result = new HashMap<>();
        // Starts from identity, so these matrices are in rig space, without the anchor, offset,
        // mirroring or lift that render adds.
        for (Bone root : bones) if (root.parent() == null) pose(root, new Matrix4f(), transforms, result);
        return result;
    }

    private void pose(Bone bone, Matrix4f parent, Function<String, Transform> transforms, Map<String, Matrix4f> result) {
        // Copies the parent matrix so siblings don't share and overwrite one matrix. The step
        // order matches render so both walks agree.
        Matrix4f matrix = new Matrix4f(parent).translate(bone.pivot().x, bone.pivot().y, bone.pivot().z);
        Transform transform = transforms.apply(bone.name());
        matrix.translate(transform.position().x, transform.position().y, transform.position().z);
        Vector3f rotation = new Vector3f(bone.rotation()).add(transform.rotation());
        // rotationZYX takes radians and composes Z·Y·X, so X rotation acts on points first.
        matrix.rotate(new Quaternionf().rotationZYX(rotation.z, rotation.y, rotation.x));
        matrix.scale(transform.scale().x, transform.scale().y, transform.scale().z);
        result.put(bone.name(), matrix);
        for (Bone child : bones) if (bone.name().equals(child.parent())) pose(child, matrix, transforms, result);
    }

    private void render(Bone bone, PoseStack stack, Function<String, Transform> transforms, VertexConsumer buffer, int light, int overlay, Map<String, Vec3> positions, Predicate<String> visible) {
        stack.pushPose();
        try {
            stack.translate(bone.pivot().x, bone.pivot().y, bone.pivot().z);
            Transform transform = transforms.apply(bone.name());
            stack.translate(transform.position().x, transform.position().y, transform.position().z);
            Vector3f rotation = new Vector3f(bone.rotation()).add(transform.rotation());
            stack.mulPose(new Quaternionf().rotationZYX(rotation.z, rotation.y, rotation.x));
            stack.scale(transform.scale().x, transform.scale().y, transform.scale().z);
            PoseStack.Pose pose = stack.last();
            // With a null buffer nothing is drawn, but locators are still positioned. Hiding a
            // bone skips only its own quads, not its children or locators.
            if (buffer != null && visible.test(bone.name())) for (Quad quad : bone.quads()) {
                Vector3f normal = pose.transformNormal(quad.normal(), new Vector3f());
                for (Vertex vertex : quad.vertices()) {
                    Vector3f p = pose.pose().transformPosition(vertex.point(), new Vector3f());
                    // Colour −1 sets every ARGB bit, giving opaque white so the texture shows
                    // unchanged.
                    buffer.addVertex(p.x, p.y, p.z, -1, vertex.u(), vertex.v(), overlay, light, normal.x, normal.y, normal.z);
                }
            }
            // Locator positions are taken in the caller's PoseStack space after the bone's full
            // transform, not in rig space.
            for (var entry : locators.entrySet()) if (entry.getValue().bone().equals(bone.name())) {
                Vector3f p = pose.pose().transformPosition(entry.getValue().point(), new Vector3f());
                positions.put(entry.getKey(), new Vec3(p.x, p.y, p.z));
            }
            // Children recurse inside this bone's push, so they inherit its transform, and the
            // finally pop restores the stack for siblings.
            for (Bone child : bones) if (bone.name().equals(child.parent())) render(child, stack, transforms, buffer, light, overlay, positions, visible);
        } finally { stack.popPose(); }
    }
}
