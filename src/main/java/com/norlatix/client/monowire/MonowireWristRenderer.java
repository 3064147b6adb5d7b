/*
 * Draws the monowire wrist rig on player arms and in previews, and records where the wire leaves
 * the wrist. A reload listener parses the rig mesh into the static geometry. Until that happens,
 * the draw methods return without drawing. A player arm goes from render through the Hemodynamics
 * hook to drawArm, which fits the rig to the arm, poses it with MonowireAnimation and hands the
 * "wire_outlet" anchor to MonowireClient. The Layer draws both arms and then captures grip points
 * on the opposite arms. previewArm drives Dangle, a rope simulation whose state is static and is
 * shared by every preview.
 */
package com.norlatix.client.monowire;

import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.client.cyberware.CyberwareRig;
import com.norlatix.client.cyberware.ImplantTint;
import com.norlatix.compat.HemodynamicsCompatibility;
import com.norlatix.monowire.MonowireImplant;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Vector3f;

public final class MonowireWristRenderer {
    /**
     * Outlet position in model pixels. socket divides it by 16.
     */
    public static final float OUTLET_X = 2.3F;
    public static final float OUTLET_Y = 7.85F;
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("norlatix", "textures/entity/monowire.png");
    private static final ResourceLocation MESH = ResourceLocation.fromNamespaceAndPath("norlatix", "models/cyberware/monowire_rig.json");
    /**
     * Stays null until the first reload succeeds. If a reload fails, the previous value is kept,
     * because the assignment is never reached.
     */
    private static CyberwareRig geometry;

    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            try (InputStreamReader reader = new InputStreamReader(manager.getResourceOrThrow(MESH).open(), StandardCharsets.UTF_8)) {
                geometry = CyberwareRig.load(reader);
            } catch (Exception exception) {
                // Wraps any read or parse failure, so the reload fails visibly instead of leaving
                // the wrist blank without notice.
                throw new IllegalStateException("Could not load Monowire wrist mesh", exception);
            }
        });
    }

    /** Draws the wrist hardware through the Hemodynamics compatibility hook. */
    public static void render(AbstractClientPlayer player, HumanoidArm arm, ModelPart part, PoseStack pose,
                              MultiBufferSource buffers, int light, boolean firstPerson) {
        // Drawing is passed as a callback. Whether and when it runs is decided by
        // HemodynamicsCompatibility.arm.
        HemodynamicsCompatibility.arm(player, arm, false,
                () -> drawArm(player, arm, part, pose, buffers, light, firstPerson));
    }

    private static void drawArm(AbstractClientPlayer player, HumanoidArm arm, ModelPart part, PoseStack pose,
                                MultiBufferSource buffers, int light, boolean firstPerson) {
        // Nothing is drawn, and no anchor is captured, for hidden arms, arms without the hardware,
        // invisible players or spectators.
        if (geometry == null || !part.visible || !MonowireImplant.hasHardware(player, arm) || player.isInvisible() || player.isSpectator()) {
            return;
        }
        CyberwareRig.Fit fit = CyberwareRig.Fit.of(player, arm, part);
        VertexConsumer consumer = ImplantTint.hardware(buffers, player, arm, "monowire");
        Function<String, CyberwareRig.Transform> animation = name -> MonowireAnimation.transform(player, arm, name);
        // Chrome limbs get the extra chromePart filter and a trailing 0.0F. Other limbs use the
        // plain overload.
        java.util.Map<String, Vec3> anchors = CyberLimbRenderer.chrome(player, arm)
                ? geometry.render(arm == HumanoidArm.LEFT, fit.slim(), part, fit.center(), pose, animation, consumer, light, OverlayTexture.NO_OVERLAY,
                MonowireWristRenderer::chromePart, 0.0F)
                : geometry.render(arm == HumanoidArm.LEFT, fit.slim(), part, fit.center(), pose, animation, consumer, light, OverlayTexture.NO_OVERLAY);
        // Map.get yields null if the rig has no "wire_outlet" anchor, and that null is passed on
        // as is.
        MonowireClient.capture(player, arm, anchors.get("wire_outlet"), firstPerson, false);
    }

    static boolean chromePart(String name) {
        return name.equals("monowire_feed") || name.equals("monowire_gate");
    }

    /** Draws a bare arm with its hardware for previews, with a dangling wire while the gate is open. */
    public static void previewArm(ModelPart part, ModelPart sleeve, boolean slim, PoseStack pose,
                                  MultiBufferSource buffers, ResourceLocation hardwareTexture, ResourceLocation skinTexture,
                                  Function<String, CyberwareRig.Transform> animation, int light, Vec3 preview, int wireColor) {
        if (geometry == null) {
            return;
        }
        VertexConsumer skin = buffers.getBuffer(RenderType.entityCutoutNoCull(skinTexture));
        part.render(pose, skin, light, OverlayTexture.NO_OVERLAY);
        sleeve.render(pose, skin, light, OverlayTexture.NO_OVERLAY);
        // Falls back to -1/16 block. Otherwise it takes the centre of the arm's first root cube,
        // in pixels halved and then divided by 16: a cube from x -3 to 1 gives -2/32 = -0.0625.
        float[] fittingCenter = {-0.0625F};
        part.visit(new PoseStack(), (entry, path, index, cube) -> {
            if (path.isEmpty() && index == 0) {
                fittingCenter[0] = (cube.minX + cube.maxX) / 32.0F;
            }
        });
        // The preview always renders the right-arm layout, so left is false.
        java.util.Map<String, Vec3> anchors = geometry.render(false, slim, part, fittingCenter[0],
                pose, animation, buffers.getBuffer(RenderType.entityCutoutNoCull(hardwareTexture)), light, OverlayTexture.NO_OVERLAY);
        // The gate counts as open once its animated y offset drops below -1/64.
        boolean open = animation.apply("monowire_gate").position().y < -0.015625F;
        // A closed gate passes null, which clears the rope. The next opening therefore restarts it
        // from the outlet.
        Dangle.draw(open ? anchors.get("wire_outlet") : null, preview, pose.last().pose().getScale(new Vector3f()).y, buffers, wireColor);
    }

    /** Fixed-step Verlet rope for the preview's dangling wire. */
    private static final class Dangle {
        private static final int SEGMENTS = 12;
        private static final float LENGTH = 6.5F / 16.0F;
        private static final float GRAVITY = 9.0F;
        private static final float STEP = 1.0F / 240.0F;
        private static final float FEED = 0.3F;
        /**
         * Current and previous point positions. Point 0 is pinned to the anchor.
         */
        private static Vec3[] now;
        private static Vec3[] before;
        private static long last;
        /**
         * Fraction of the full rope length paid out so far, from 0 to 1.
         */
        private static float fed;
        /**
         * Elapsed time not yet simulated, in seconds.
         */
        private static float spare;

        static void draw(Vec3 anchor, Vec3 origin, float metersPerBlock, MultiBufferSource buffers, int color) {
            if (anchor == null) {
                now = null;
                return;
            }
            anchor = anchor.subtract(origin).scale(1.0F / metersPerBlock);
            long current = System.nanoTime();
            // After a reset, every point starts at the anchor with zero velocity.
            if (now == null) {
                now = new Vec3[SEGMENTS + 1];
                java.util.Arrays.fill(now, anchor);
                before = now.clone();
                spare = 0.0F;
                fed = 0.0F;
                last = current;
            }
            // Capping the backlog at 0.1 s limits a frame to 24 steps. A 1/60 s frame runs 4 steps
            // of 1/240 s.
            spare = Math.min(0.1F, spare + (current - last) / 1.0E9F);
            last = current;
            while (spare >= STEP) {
                step(anchor);
                spare -= STEP;
            }
            now[0] = anchor;
            Vec3[] world = new Vec3[SEGMENTS + 1];
            for (int i = 0; i <= SEGMENTS; i++) {
                world[i] = origin.add(now[i].scale(metersPerBlock));
            }
            // An identity pose is used because the points already hold final coordinates.
            MonowireCableRenderer.flat(new PoseStack().last(), buffers.getBuffer(MonowireCableRenderer.TYPE),
                    world, metersPerBlock * 2.5F, color);
        }

        private static void step(Vec3 anchor) {
            // The rope pays out over 0.3 s, which is 72 steps.
            fed = Math.min(1.0F, fed + STEP / FEED);
            for (int i = 1; i <= SEGMENTS; i++) {
                Vec3 current = now[i];
                // Verlet step: velocity is the change since the last position, damped by 0.997.
                // Gravity adds 9·STEP² to y.
                now[i] = current.add(current.subtract(before[i]).scale(0.997)).add(0, GRAVITY * STEP * STEP, 0);
                before[i] = current;
            }
            before[0] = now[0] = anchor;
            // At full feed, each of the 12 segments rests at 6.5/16/12 ≈ 0.034 blocks.
            double rest = LENGTH * fed / SEGMENTS;
            for (int pass = 0; pass < 4; pass++) {
                for (int i = 0; i < SEGMENTS; i++) {
                    Vec3 span = now[i + 1].subtract(now[i]);
                    double distance = span.length();
                    // Coincident points have no direction to push along, as on the first frame
                    // when all sit at the anchor.
                    if (distance < 1.0E-6) {
                        continue;
                    }
                    Vec3 correction = span.scale((distance - rest) / distance);
                    // The anchor is pinned, so segment 0 moves only point 1. Other segments split
                    // the correction between both ends.
                    if (i == 0) {
                        now[1] = now[1].subtract(correction);
                    } else {
                        now[i] = now[i].add(correction.scale(0.5));
                        now[i + 1] = now[i + 1].subtract(correction.scale(0.5));
                    }
                }
            }
        }
    }

    /** Wire outlet position on the arm; the pose stack is restored before returning. */
    public static Vec3 socket(boolean left, boolean slim, float armCentre, ModelPart arm, PoseStack pose) {
        // The finally block pops the pose even if a transform throws, so the caller's stack depth
        // is unchanged.
        pose.pushPose();
        try {
            arm.translateAndRotate(pose);
            pose.translate(armCentre, 0.0F, 0.0F);
            // Mirrors x for the left arm and narrows it to 0.75 for slim arms, matching the rig's
            // fit.
            pose.scale((left ? -1 : 1) * (slim ? 0.75F : 1.0F), 1.0F, 1.0F);
            Vector3f point = pose.last().pose().transformPosition(new Vector3f(OUTLET_X / 16.0F, OUTLET_Y / 16.0F, 0.0F));
            return new Vec3(point.x, point.y, point.z);
        } finally {
            pose.popPose();
        }
    }

    /** Renders both wrists, then captures the grip points. */
    public static void renderPair(AbstractClientPlayer player, HumanoidModel<?> model, PoseStack pose,
                                  MultiBufferSource buffers, int light) {
        render(player, HumanoidArm.RIGHT, model.rightArm, pose, buffers, light, false);
        render(player, HumanoidArm.LEFT, model.leftArm, pose, buffers, light, false);
        // Runs after both arms are rendered.
        captureGrips(player, model, pose);
    }

    /** For each animating side, captures the grip point on the opposite arm. */
    public static void captureGrips(AbstractClientPlayer player, HumanoidModel<?> model, PoseStack pose) {
        for (HumanoidArm arm : HumanoidArm.values()) {
            // Only a side whose animation is rendering captures a grip, and it takes the point on
            // the opposite arm.
            if (MonowireAnimation.rendering(player, arm)) {
                ModelPart opposite = arm == HumanoidArm.LEFT ? model.rightArm : model.leftArm;
                MonowireClient.capture(player, arm, Layer.grip(opposite, pose), false, true);
            }
        }
    }

    public static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public Layer(PlayerRenderer renderer) {
            super(renderer);
        }

        /** Hand grip point of the given arm, derived from its ModelPart transform. */
        public static Vec3 grip(ModelPart arm, PoseStack pose) {
            pose.pushPose();
            try {
                arm.translateAndRotate(pose);
                // Falls back to ±1/16 block by the arm's side. Otherwise it takes the centre of
                // the first root cube.
                float[] centre = {(arm.x > 0 ? 1 : -1) / 16.0F};
                arm.visit(new PoseStack(), (entry, path, index, cube) -> {
                    if (path.isEmpty() && index == 0) {
                        centre[0] = (cube.minX + cube.maxX) / 32.0F;
                    }
                });
                boolean outward = arm.x > 0;
                float[] armWidth = {1.0F};
                arm.visit(new PoseStack(), (entry, path, index, cube) -> {
                    if (path.isEmpty() && index == 0) {
                        // A root cube narrower than 3.5 pixels is treated as a slim arm.
                        armWidth[0] = cube.maxX - cube.minX < 3.5F ? 0.75F : 1.0F;
                    }
                });
                // Steps 1.95 pixels, scaled by width, toward the body from the arm centre, at y 9
                // pixels. For arm.x > 0 and a cube from x -1 to 3, x is 0.0625 - 0.121875 =
                // -0.059375.
                Vector3f point = pose.last().pose().transformPosition(new Vector3f(
                        centre[0] + (outward ? -1 : 1) * 1.95F * armWidth[0] / 16.0F,
                        9.0F / 16.0F, -0.040625F));
                return new Vec3(point.x, point.y, point.z);
            } finally {
                pose.popPose();
            }
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Draws both wrists with the parent player model's arms.
            renderPair(player, getParentModel(), pose, buffers, light);
        }
    }
}
