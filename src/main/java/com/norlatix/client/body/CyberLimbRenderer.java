/*
 * Loads cyber limb meshes from a JSON resource and draws them on a humanoid model's arm, leg and
 * body bones. A reload listener parses the mesh file into immutable quad lists per mesh name and
 * swaps them in whole through a volatile map that the draw code reads. Every drawing path ends in
 * draw, which applies the bone's transform, centers the mesh on the limb, mirrors it for left
 * limbs and narrows it for slim arms. An optional Fitting can then move or hide individual pieces.
 * Arms take their center, slimness and Fitting from the rig and installed arm implants, while legs
 * and body use the bone's first cube or no offset.
 */
package com.norlatix.client.body;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.client.cyberware.CyberwareRig;
import com.norlatix.client.cyberware.GorillaArmRenderer;
import com.norlatix.client.cyberware.ImplantTint;
import com.norlatix.client.extendo.ExtendoRenderer;
import com.norlatix.client.launcher.LauncherRenderer;
import com.norlatix.client.mantis.MantisRenderer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the cyber limb meshes inside the player's limb transforms. Slim and wide arms share the
 * same mesh through a horizontal fit transform.
 */
public final class CyberLimbRenderer {
    /**
     * Implant name used to look up the tinted texture for the limbs.
     */
    public static final String IMPLANT = "cyber_limbs";
    private static final ResourceLocation MESH =
            ResourceLocation.fromNamespaceAndPath("norlatix", "models/cyberware/cyber_limbs_mesh.json");

    public static final float FOREARM_ALONG = 0.02F;
    /**
     * One face of the mesh; uvs holds two floats per position, in the same order.
     */
    private record Quad(String group, String piece, Vector3f normal, Vector3f[] positions, float[] uvs) {}

    /** Per-piece adjustments applied while drawing an arm mesh. */
    public interface Fitting {
        /** The piece's movement in the arm's rest frame, or {@code null} when it follows rigidly. */
        Matrix4f pose(String piece);
        /** Whether the piece is skipped. */
        boolean hidden(String piece);
    }

    /** Fitting that moves pieces by the given poses and hides none. */
    public static Fitting fitting(Map<String, Matrix4f> poses) {
        // Pieces missing from the map get null and are drawn rigidly.
        return new Fitting() {
            @Override public Matrix4f pose(String piece) { return poses.get(piece); }
            @Override public boolean hidden(String piece) { return false; }
        };
    }

    /**
     * Re-expresses the movement from {@code rest} to {@code now} in the limb mesh's frame,
     * flipping X for a mirrored or left arm.
     */
    public static Matrix4f follow(Matrix4f rest, Matrix4f now, boolean mirrored, boolean leftArm) {
        // delta = now * rest^-1, the transform that carries the rest pose to the current one.
        Matrix4f delta = new Matrix4f(now).mul(new Matrix4f(rest).invert());
        // The two flips cancel: a mirrored left arm gets x = 1, while a mirrored right arm or an
        // unmirrored left arm gets -1.
        float x = (mirrored ? -1f : 1f) * (leftArm ? -1f : 1f);
        Matrix4f conversion = new Matrix4f().translate(0f, -0.02f, 0f).scale(x, 1f, 1f);
        Matrix4f inverse = new Matrix4f().scale(x, 1f, 1f).translate(0f, 0.02f, 0f);
        // Conjugates delta by the 0.02 Y shift and the X flip, so the result is the same movement
        // expressed in the mesh's frame rather than the model's.
        return inverse.mul(delta).mul(conversion);
    }

    /**
     * Replaced wholesale with an immutable map, so render code always sees a complete mesh set; it
     * is empty until the first reload, which makes draw skip every part.
     */
    private static volatile Map<String, List<Quad>> meshes = Map.of();

    public static void registerReloads(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            try (InputStreamReader reader = new InputStreamReader(
                    manager.getResourceOrThrow(MESH).open(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // Only format 1 is accepted; anything else fails the reload.
                if (root.get("format").getAsInt() != 1) {
                    throw new IllegalArgumentException("Unsupported cyber limb mesh format");
                }
                HashMap<String, List<Quad>> parsed = new HashMap<>();
                // Keys under limbs are the mesh names looked up by mesh(): arm, leg and torso.
                for (Map.Entry<String, JsonElement> limb : root.getAsJsonObject("limbs").entrySet()) {
                    ArrayList<Quad> limbQuads = new ArrayList<>();
                    for (JsonElement element : limb.getValue().getAsJsonArray()) {
                        JsonObject object = element.getAsJsonObject();
                        JsonArray normal = object.getAsJsonArray("normal");
                        JsonArray vertices = object.getAsJsonArray("vertices");
                        Vector3f[] positions = new Vector3f[vertices.size()];
                        float[] uvs = new float[vertices.size() * 2];
                        for (int i = 0; i < vertices.size(); i++) {
                            // Each vertex is [x, y, z, u, v].
                            JsonArray vertex = vertices.get(i).getAsJsonArray();
                            positions[i] = new Vector3f(vertex.get(0).getAsFloat(),
                                    vertex.get(1).getAsFloat(), vertex.get(2).getAsFloat());
                            uvs[i * 2] = vertex.get(3).getAsFloat();
                            uvs[i * 2 + 1] = vertex.get(4).getAsFloat();
                        }
                        // A missing or null group and a missing piece become the empty string.
                        limbQuads.add(new Quad(
                                object.has("group") && !object.get("group").isJsonNull()
                                        ? object.get("group").getAsString() : "",
                                object.has("piece") ? object.get("piece").getAsString() : "",
                                new Vector3f(normal.get(0).getAsFloat(),
                                        normal.get(1).getAsFloat(), normal.get(2).getAsFloat()),
                                positions, uvs));
                    }
                    parsed.put(limb.getKey(), List.copyOf(limbQuads));
                }
                // Assigned only after the whole file parses, so a failed reload leaves the
                // previous meshes in place.
                meshes = Map.copyOf(parsed);
            } catch (Exception error) {
                throw new IllegalStateException("Could not load the cyber limb meshes", error);
            }
        });
    }

    /**
     * Both arms share one mesh and both legs another; the body and any other part use the torso
     * mesh.
     */
    private static String mesh(BodyPart part) {
        return switch (part) {
            case LEFT_ARM, RIGHT_ARM -> "arm";
            case LEFT_LEG, RIGHT_LEG -> "leg";
            default -> "torso";
        };
    }

    private static boolean left(BodyPart part) {
        return part == BodyPart.LEFT_ARM || part == BodyPart.LEFT_LEG;
    }

    /** Draws the part's mesh inside its bone's transform. */
    public static void render(BodyPart part, ModelPart bone, PoseStack pose, VertexConsumer buffer,
                              int light, int overlay) {
        render(part, bone, pose, buffer, light, overlay, null);
    }

    public static void render(BodyPart part, ModelPart bone, PoseStack pose, VertexConsumer buffer,
                              int light, int overlay, Fitting fitting) {
        // Single-element arrays let the visitor lambda pass results out, since it cannot assign
        // locals.
        boolean arm = part == BodyPart.LEFT_ARM || part == BodyPart.RIGHT_ARM;
        float[] centerX = {0f};
        boolean[] slim = {false};
        // The body keeps center 0 and is never slim.
        if (part != BodyPart.BODY) {
            bone.visit(new PoseStack(), (matrix, path, index, cube) -> {
                // Only the bone's own first cube counts; child parts and later cubes are ignored.
                // Example: a cube from x -3 to 1 gives a center of (-3 + 1) / 32 = -0.0625 blocks,
                // and a width under 3.5 pixels marks a 3-wide slim arm.
                if (path.isEmpty() && index == 0) {
                    centerX[0] = (cube.minX + cube.maxX) / 32f;
                    slim[0] = arm && cube.maxX - cube.minX < 3.5f;
                }
            });
        }
        draw(part, bone, centerX[0], slim[0], pose, buffer, light, overlay, fitting);
    }

    private static void draw(BodyPart part, ModelPart bone, float centerX, boolean slim,
                             PoseStack pose, VertexConsumer buffer,
                             int light, int overlay, Fitting fitting) {
        List<Quad> quads = meshes.get(mesh(part));
        // Nothing is drawn before the mesh has loaded or while the bone is hidden.
        if (quads == null || !bone.visible) return;
        pose.pushPose();
        try {
            // Order matters: the bone transform comes first, then centering on the limb, the left
            // mirror and the slim narrowing, all in bone space.
            bone.translateAndRotate(pose);
            pose.translate(centerX, 0f, 0f);
            // Left limbs reuse the right-side mesh mirrored in X; the no-cull render type keeps
            // the flipped faces visible.
            if (left(part)) pose.scale(-1f, 1f, 1f);
            if (slim) {
                // Slim arms are 3 pixels wide instead of 4, hence 0.75.
                pose.scale(0.75f, 1f, 1f);
            }
            PoseStack.Pose entry = pose.last();
            for (Quad quad : quads) {
                // Movement applies in mesh space, after all the bone-space scaling above.
                Matrix4f movement = fitting == null ? null : fitting.pose(quad.piece());
                if (fitting != null && fitting.hidden(quad.piece())) continue;
                Matrix4f positions = movement == null ? entry.pose()
                        : new Matrix4f(entry.pose()).mul(movement);
                // A moved piece's normal is rotated by its movement and renormalized before the
                // pose's normal transform.
                Vector3f normal = movement == null
                        ? entry.transformNormal(quad.normal(), new Vector3f())
                        : entry.transformNormal(
                        movement.transformDirection(quad.normal(), new Vector3f()).normalize(),
                        new Vector3f());
                for (int i = 0; i < quad.positions().length; i++) {
                    Vector3f vertex = positions.transformPosition(quad.positions()[i], new Vector3f());
                    // White opaque vertex color; the texture supplies all tinting.
                    buffer.addVertex(vertex.x, vertex.y, vertex.z, 0xFFFFFFFF,
                            quad.uvs()[i * 2], quad.uvs()[i * 2 + 1], overlay, light,
                            normal.x, normal.y, normal.z);
                }
            }
        } finally {
            pose.popPose();
        }
    }

    private static VertexConsumer buffer(AbstractClientPlayer player, MultiBufferSource bufferSource) {
        return bufferSource.getBuffer(RenderType.entityCutoutNoCull(
                ImplantTint.texture(player, IMPLANT)));
    }

    private static boolean shown(AbstractClientPlayer player) {
        return !player.isInvisible() && !player.isSpectator();
    }

    public static void renderAll(AbstractClientPlayer player, HumanoidModel<?> model,
                                 PoseStack pose, MultiBufferSource buffers, int light) {
        CyberLimbs limbs = CyberLimbs.get(player);
        // Skips players with no limbs installed, as well as invisible or spectating players.
        if (limbs.installed() == 0 || !shown(player)) return;
        // The overlay carries the hurt flash.
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0f);
        for (BodyPart part : CyberLimbs.PARTS) {
            // Parts marked skinned are not drawn here.
            if (!limbs.has(part) || limbs.skinned(part)) continue;
            HumanoidArm arm = part == BodyPart.LEFT_ARM ? HumanoidArm.LEFT
                    : part == BodyPart.RIGHT_ARM ? HumanoidArm.RIGHT : null;
            // Arms go through renderArm so implant fittings and the rig's fit apply; legs and the
            // body use the plain bone-based path.
            if (arm != null) renderArm(player, arm, bone(model, part), pose, buffers, light);
            else render(part, bone(model, part), pose, buffer(player, buffers), light, overlay);
        }
    }

    /** Draws the chrome mesh on one arm, fitted to the arm model and any installed arm implant. */
    public static void renderArm(AbstractClientPlayer player, HumanoidArm arm, ModelPart limb,
                                 PoseStack pose, MultiBufferSource buffers, int light) {
        BodyPart part = CyberLimbs.part(arm);
        // Requires chrome on that arm, a shown player and a visible limb.
        if (!CyberLimbs.chrome(player, part) || !shown(player) || !limb.visible) return;
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0f);
        // Center and slimness come from the rig instead of the bone's cube.
        CyberwareRig.Fit fit = CyberwareRig.Fit.of(player, arm, limb);
        draw(part, limb, fit.center(), fit.slim(), pose, buffer(player, buffers),
                light, overlay, fitting(player, arm));
    }

    public static boolean chrome(AbstractClientPlayer player, HumanoidArm arm) {
        return CyberLimbs.chrome(player, CyberLimbs.part(arm));
    }

    /** Uses the fitting of the first arm implant that provides one. */
    private static Fitting fitting(AbstractClientPlayer player, HumanoidArm arm) {
        // Checked in the fixed order mantis, launcher, extendo, gorilla arm; if every one returns
        // null, the arm is drawn rigidly.
        Fitting mantis = MantisRenderer.fitting(player, arm);
        if (mantis != null) return mantis;
        Fitting launcher = LauncherRenderer.fitting(player, arm);
        if (launcher != null) return launcher;
        Fitting extendo = ExtendoRenderer.fitting(player, arm);
        return extendo != null ? extendo : GorillaArmRenderer.fitting(player, arm);
    }

    /** Draws a part's mesh on a bone supplied by another renderer. */
    public static void carried(AbstractClientPlayer player, BodyPart part, ModelPart carrier,
                               PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        render(part, carrier, pose, buffer(player, buffers), light, overlay);
    }

    /**
     * Draws every part whether installed or not, with a caller-chosen texture and no overlay.
     */
    public static void preview(HumanoidModel<?> model, PoseStack pose, MultiBufferSource buffers,
                               ResourceLocation texture, int light) {
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        for (BodyPart part : CyberLimbs.PARTS) {
            render(part, bone(model, part), pose, buffer, light, OverlayTexture.NO_OVERLAY);
        }
    }

    /**
     * The body and any other part map to the body bone.
     */
    public static ModelPart bone(HumanoidModel<?> model, BodyPart part) {
        return switch (part) {
            case LEFT_ARM -> model.leftArm;
            case RIGHT_ARM -> model.rightArm;
            case LEFT_LEG -> model.leftLeg;
            case RIGHT_LEG -> model.rightLeg;
            default -> model.body;
        };
    }

    /**
     * Player render layer that draws the installed cyber limbs on the parent player model's bones.
     */
    public static final class Layer
            extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public Layer(PlayerRenderer renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                float limbSwing, float limbSwingAmount, float partialTick,
                float ageInTicks, float netHeadYaw, float headPitch) {
            renderAll(player, getParentModel(), pose, buffers, light);
        }
    }
}
