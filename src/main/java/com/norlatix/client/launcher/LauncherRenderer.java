/*
 * Draws the projectile launcher on a player's forearms, along with skin and sleeve meshes that
 * replace the forearm surface, and supplies frame poses for chrome limbs. A reload listener loads
 * five rig models into a left-arm set, then derives a right-arm set with remapped skin UVs. Per
 * frame, the render layer calls renderPair, which runs render and then drawArm for each side. The
 * fitting method reuses the loaded hardware rig to compute how each chrome frame piece moves from
 * the rest pose to the animated pose. The static mesh fields stay null until the first reload, and
 * every entry point checks for that.
 */
package com.norlatix.client.launcher;

import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.client.cyberware.CyberwareRig;
import com.norlatix.client.cyberware.ImplantTint;
import com.norlatix.compat.HemodynamicsCompatibility;
import com.norlatix.launcher.ProjectileLauncher;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * Renders the projectile launcher hardware on the player's forearms, together with the skin and
 * sleeve meshes wrapped around it.
 */
public final class LauncherRenderer {

    /**
     * One loaded set of launcher meshes: the hardware rig plus normal and slim variants of the
     * skin and sleeve overlays.
     */
    private record Meshes(CyberwareRig hardware, CyberwareRig skin, CyberwareRig slimSkin, CyberwareRig sleeve,
                          CyberwareRig slimSleeve) {

        /**
         * The hardware is reused unchanged; only the four skin-atlas meshes are remapped for the
         * right limb.
         */
        Meshes forRightArm() {
            return new Meshes(hardware, rightSkin(skin, false, false), rightSkin(slimSkin, true, false),
                    rightSkin(sleeve, false, true), rightSkin(slimSleeve, true, true));
        }
    }

    /** Mirrors a skin mesh's U span onto the right limb's area of the skin atlas and shifts V to its rows. */
    static CyberwareRig rightSkin(CyberwareRig source, boolean slim, boolean sleeve) {
        // The limb is 3 pixels wide on slim models and 4 otherwise, which sets where each face's
        // column starts in the atlas.
        int width = slim ? 3 : 4;
        List<CyberwareRig.Bone> bones = source.bones().stream().map(b -> new CyberwareRig.Bone(b.name(), b.parent(),
                b.pivot(), b.rotation(), b.quads().stream().map(q -> {
                    // The column is picked by face normal. For a non-slim skin mesh, a +Z face
                    // starts at 88+12=100 and a +Y face at 92; any other face starts at 84. A
                    // sleeve adds 16, so the sleeve's +Z face starts at 116.
                    float u = (q.normal().z > 0.9f ? 88 + 3 * width : q.normal().y > 0.9f ? 80 + 3 * width : 80 + width)
                            + (sleeve ? 16 : 0);
                    // Each new U is the column start in atlas units minus the old U, which mirrors
                    // the span. V moves up by 32/64 for skin, or by 16/64 for sleeves.
                    return new CyberwareRig.Quad(q.piece(), q.normal(), q.vertices().stream()
                            .map(v -> new CyberwareRig.Vertex(v.point(), u / 64f - v.u(),
                                    v.v() - (sleeve ? 16f : 32f) / 64f)).toList());
                }).toList())).toList();
        // Bone names, parents, pivots, rotations and locators are carried over, so animation
        // lookups by name still match.
        return new CyberwareRig(bones, source.locators());
    }

    /**
     * Left-arm set. It is null until the first resource reload finishes.
     */
    private static Meshes meshes;
    /**
     * Right-arm set, derived from meshes on each reload.
     */
    private static Meshes rightMeshes;

    /**
     * All launcher resources are looked up in the norlatix namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("norlatix", path);
    }

    public static void reload(RegisterClientReloadListenersEvent event) {
        // The cast makes the lambda a ResourceManagerReloadListener, so the body runs on every
        // resource reload.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            // Loads one named rig. A missing or malformed file surfaces as an
            // IllegalStateException that names the part.
            Function<String, CyberwareRig> read = name -> {
                try (InputStreamReader reader = new InputStreamReader(
                        manager.getResourceOrThrow(id("models/cyberware/projectile_launcher_" + name + ".json"))
                                .open(), StandardCharsets.UTF_8)) {
                    return CyberwareRig.load(reader);
                } catch (Exception e) {
                    throw new IllegalStateException("Could not load launcher " + name, e);
                }
            };
            // meshes is assigned before rightMeshes, because forRightArm reads the newly loaded
            // set.
            meshes = new Meshes(read.apply("rig"), read.apply("skin"), read.apply("skin_slim"), read.apply("sleeve"),
                    read.apply("sleeve_slim"));
            rightMeshes = meshes.forRightArm();
        });
    }

    /** One forearm: the hardware draws where the skin was cut. */
    public static void render(AbstractClientPlayer player, HumanoidArm side, ModelPart arm, PoseStack stack,
                              MultiBufferSource buffers, int light) {
        // Drawing is wrapped in a compatibility hook; the actual work happens in drawArm.
        HemodynamicsCompatibility.arm(player, side, false, () -> drawArm(player, side, arm, stack, buffers, light));
    }

    private static void drawArm(AbstractClientPlayer player, HumanoidArm side, ModelPart arm, PoseStack stack,
                                MultiBufferSource buffers, int light) {
        // Nothing is drawn before meshes load, for a hidden arm part, when the launcher is
        // inactive on this side, or for an invisible or spectating player.
        if (meshes == null || !arm.visible || !ProjectileLauncher.active(player, side)
                || player.isInvisible() || player.isSpectator()) return;
        boolean right = side == HumanoidArm.RIGHT;
        Meshes set = right ? rightMeshes : meshes;
        CyberwareRig.Fit fit = CyberwareRig.Fit.of(player, side, arm);
        Function<String, CyberwareRig.Transform> animation = name -> LauncherAnimation.transform(player, side, name);
        VertexConsumer hardware = ImplantTint.hardware(buffers, player, side, "projectile_launch_system");
        // On a chrome limb, only hardware bones that pass the mechanism filter are drawn, with an
        // extra 0.02 argument. Skin and sleeve are skipped because the chrome limb draws its own
        // frame.
        if (CyberLimbRenderer.chrome(player, side)) {
            set.hardware.render(right, fit.slim(), arm, fit.center(), stack, animation, hardware, light,
                    OverlayTexture.NO_OVERLAY, LauncherRenderer::mechanism, 0.02F);
            return;
        }
        // On a flesh limb the full hardware is drawn, and then the skin mesh is drawn over it
        // using the player's own skin texture.
        set.hardware.render(right, fit.slim(), arm, fit.center(), stack, animation, hardware, light,
                OverlayTexture.NO_OVERLAY);
        VertexConsumer skin = buffers.getBuffer(RenderType.entityCutoutNoCull(player.getSkin().texture()));
        (fit.slim() ? set.slimSkin : set.skin).render(right, fit.slim(), arm, fit.center(), stack, animation,
                skin, light, OverlayTexture.NO_OVERLAY);
        // The sleeve overlay follows the player's sleeve setting for this side and shares the skin
        // buffer.
        if (player.isModelPartShown(right
                ? net.minecraft.world.entity.player.PlayerModelPart.RIGHT_SLEEVE
                : net.minecraft.world.entity.player.PlayerModelPart.LEFT_SLEEVE)) {
            (fit.slim() ? set.slimSleeve : set.sleeve).render(right, fit.slim(), arm, fit.center(), stack, animation,
                    skin, light, OverlayTexture.NO_OVERLAY);
        }
    }

    /** Bones of the launcher's moving mechanism. */
    static boolean mechanism(String bone) {
        // Matches carriage and barrel exactly; link, muscle and guide bones match by prefix.
        return bone.equals("launcher_carriage") || bone.equals("launcher_barrel")
                || bone.startsWith("launcher_link_") || bone.startsWith("launcher_muscle_")
                || bone.startsWith("launcher_guide_");
    }

    /**
     * Maps each chrome limb frame piece to the launcher bone it follows.
     * The wrist parts ride {@code launcher_hand} through a mirrored transform.
     */
    static final Map<String, String> FRAME_BONES = Map.of(
            "inner_forearm_cheek", "launcher_panel_prox_front",
            "outer_forearm_cheek", "launcher_panel_prox_back",
            "forearm_rear_shell_front", "launcher_panel_dist_front",
            "forearm_rear_shell_back", "launcher_panel_dist_back",
            "forearm_front_shell", "launcher_under_dist",
            "wrist_band", "launcher_hand",
            "palm", "launcher_hand",
            "backhand_plate", "launcher_hand");

    /**
     * Poses for the chrome limb's frame pieces: each follows its bone's motion from the rest pose to
     * the current animation. Null when the launcher isn't active on a chrome limb.
     */
    public static CyberLimbRenderer.Fitting fitting(AbstractClientPlayer player, HumanoidArm side) {
        // Returns null in the same cases where drawArm would not draw the chrome hardware path.
        if (meshes == null || !ProjectileLauncher.active(player, side) || !CyberLimbRenderer.chrome(player, side)) {
            return null;
        }
        // Rest poses come from identity transforms on every bone, and current poses come from the
        // live launcher animation. Both use the left-arm hardware.
        java.util.Map<String, org.joml.Matrix4f> rest = meshes.hardware.poses(
                name -> CyberwareRig.Transform.IDENTITY);
        java.util.Map<String, org.joml.Matrix4f> now = meshes.hardware.poses(
                name -> LauncherAnimation.transform(player, side, name));
        boolean right = side == HumanoidArm.RIGHT;
        java.util.HashMap<String, org.joml.Matrix4f> poses = new java.util.HashMap<>();
        // Map.of gives no fixed iteration order, but each piece is computed on its own, so order
        // does not affect the result.
        FRAME_BONES.forEach((piece, bone) -> {
            // Each wrist piece gets the bone's rest-to-current delta, now times the inverse of
            // rest, conjugated by an X mirror on both sides.
            if (bone.equals("launcher_hand")) {
                org.joml.Matrix4f flip = new org.joml.Matrix4f().scale(-1f, 1f, 1f);
                poses.put(piece, new org.joml.Matrix4f(flip).mul(now.get(bone))
                        .mul(new org.joml.Matrix4f(rest.get(bone)).invert()).mul(flip));
            } else {
                // Other pieces use the shared follow helper, which is passed both the side flag
                // and its negation.
                poses.put(piece, CyberLimbRenderer.follow(rest.get(bone), now.get(bone), right, !right));
            }
        });
        return CyberLimbRenderer.fitting(poses);
    }

    /**
     * Hooks the launcher into the player renderer as a layer, drawing against the parent player
     * model's arms.
     */
    public static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

        public Layer(PlayerRenderer renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float swing, float amount, float tick, float age, float yaw, float pitch) {
            // Limb swing, tick and head angles are ignored; each side reads its own state from the
            // player.
            renderPair(player, getParentModel(), stack, buffers, light);
        }
    }

    /** Draws the launcher on both arms, left then right. */
    public static void renderPair(AbstractClientPlayer player, HumanoidModel<?> model, PoseStack stack,
                                  MultiBufferSource buffers, int light) {
        // Each side goes through render separately, so a side where the launcher is inactive or
        // hidden is skipped on its own.
        render(player, HumanoidArm.LEFT, model.leftArm, stack, buffers, light);
        render(player, HumanoidArm.RIGHT, model.rightArm, stack, buffers, light);
    }

    /**
     * Preview of the launcher on a model's left arm: the forearm skin is cut away and the hardware,
     * skin and sleeve meshes are drawn in its place.
     */
    public static void previewArm(ModelPart leftArm, ModelPart leftSleeve, boolean slim, PoseStack stack,
                                  MultiBufferSource buffers, ResourceLocation texture,
                                  ResourceLocation skinTexture,
                                  java.util.function.Function<String, CyberwareRig.Transform> animation, int light) {
        // The preview always uses the unmirrored left-arm meshes, draws with the side flag set to
        // false, and draws the sleeve without checking any player setting.
        if (meshes == null) return;
        // Cut the forearm out of the arm and its sleeve.
        VertexConsumer cut = buffers.getBuffer(RenderType.entityCutoutNoCull(skinTexture));
        // The single-element array lets the visitor lambda write the value back.
        float[] center = {0.0625f}; // one pixel, the fallback when the limb has no cubes to read
        // A fresh PoseStack is used because only the cube bounds are read here. The first cube of
        // the root part sets the center, for example minX -3 and maxX 1 give -2/32 = -0.0625.
        leftArm.visit(new PoseStack(), (pose, path, index, cube) -> {
            if (path.isEmpty() && index == 0) center[0] = (cube.minX + cube.maxX) / 32f;
        });
        // The cutout pass uses the caller's stack, so the removed forearm lines up with the meshes
        // drawn next.
        for (ModelPart part : new ModelPart[]{leftArm, leftSleeve}) {
            part.visit(stack, (pose, path, index, cube) -> LauncherForearmCutout.render(cube, true, pose,
                    cut, light, OverlayTexture.NO_OVERLAY, -1));
        }
        // Hardware uses the given launcher texture, while skin and sleeve draw from the model's
        // skin texture.
        meshes.hardware.render(false, slim, leftArm, center[0], stack, animation,
                buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), light, OverlayTexture.NO_OVERLAY);
        VertexConsumer skin = buffers.getBuffer(RenderType.entityCutoutNoCull(skinTexture));
        (slim ? meshes.slimSkin : meshes.skin).render(false, slim, leftArm, center[0], stack, animation,
                skin, light, OverlayTexture.NO_OVERLAY);
        (slim ? meshes.slimSleeve : meshes.sleeve).render(false, slim, leftArm, center[0], stack, animation,
                skin, light, OverlayTexture.NO_OVERLAY);
    }
}
