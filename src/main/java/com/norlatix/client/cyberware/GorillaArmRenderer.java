/*
 * Draws the Gorilla Arms mesh on a player's arm model parts. A client reload listener parses the
 * mesh JSON into GorillaGeometry, and every drawing path returns early while none is loaded. Layer
 * draws both arms each frame through render, and drawArm checks that the implant is fitted,
 * active, shown and visible. On a chrome limb only the frame hardware is drawn and fitting hides
 * the actuator pieces; otherwise the full arm is drawn with skin and hardware materials.
 * previewArm draws the same mesh with textures given by the caller.
 */
package com.norlatix.client.cyberware;

import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.compat.HemodynamicsCompatibility;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.ImplantDisplay;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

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
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Matrix4f;

/**
 * Renders the Gorilla Arms mesh on the player's arm model parts.
 */
public final class GorillaArmRenderer {
    private static final ResourceLocation MESH = ResourceLocation.fromNamespaceAndPath(
            "norlatix", "models/cyberware/gorilla_arms_mesh.json");

    /**
     * Written by the reload listener and read by every drawing method; null until the first load
     * succeeds.
     */
    private static volatile GorillaGeometry geometry;

    public static void registerReloads(RegisterClientReloadListenersEvent event) {
        // Any failure, such as a missing resource, bad JSON or an unsupported format, is rethrown
        // as IllegalStateException; geometry is assigned only on success, so an earlier mesh stays
        // in place.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            try (var reader = new InputStreamReader(
                    manager.getResourceOrThrow(MESH).open(), StandardCharsets.UTF_8)) {
                geometry = GorillaGeometry.load(reader);
            } catch (Exception exception) {
                throw new IllegalStateException("Could not load Gorilla Arms mesh", exception);
            }
        });
    }

    public static void render(
            AbstractClientPlayer player,
            HumanoidArm side,
            ModelPart arm,
            PoseStack stack,
            MultiBufferSource buffers,
            int light
    ) {
        // drawArm runs only through the callback passed to HemodynamicsCompatibility.arm, so that
        // call decides whether and when it draws.
        HemodynamicsCompatibility.arm(player, side, false,
                () -> drawArm(player, side, arm, stack, buffers, light));
    }

    private static void drawArm(
            AbstractClientPlayer player,
            HumanoidArm side,
            ModelPart arm,
            PoseStack stack,
            MultiBufferSource buffers,
            int light
    ) {
        // Skips an arm that is hidden, has no Gorilla Arms fitted, whose implants are inactive, or
        // whose implant display is hidden.
        if (geometry == null || !arm.visible || !ArmImplants.has(player, side, s -> s.is(CyberwareItems.GORILLA_ARMS))
                || !ArmImplants.active(player, side) || ImplantDisplay.hidden(player, "gorilla_arms")) return;
        if (player.isInvisible() || player.isSpectator()) return;

        // Fit gives the slim flag and the X offset of the arm's center, which both drawing
        // branches pass to the geometry.
        CyberwareRig.Fit fit = CyberwareRig.Fit.of(player, side, arm);
        int frameOverlay = LivingEntityRenderer.getOverlayCoords(player, 0.0F);
        // A chrome limb supplies its own arm, so only the frame hardware is drawn, in the tinted
        // hardware buffer.
        if (CyberLimbRenderer.chrome(player, side)) {
            // Chrome limb: only the frame hardware is drawn here.
            geometry.renderFrameHardware(side == HumanoidArm.LEFT, fit.slim(), arm, fit.center(), stack,
                    ImplantTint.hardware(buffers, player, side, "gorilla_arms"), light, frameOverlay);
            return;
        }

        ResourceLocation skin = player.getSkin().texture();
        // Quads with the sleeve material are drawn only while this arm's sleeve layer is shown.
        boolean sleeve = player.isModelPartShown(side == HumanoidArm.LEFT
                ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE);
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0.0F);
        // The hardware material goes to the tinted implant buffer; every other material uses the
        // player's skin texture.
        Function<String, VertexConsumer> materials = material -> material.equals("hardware")
                ? ImplantTint.hardware(buffers, player, side, "gorilla_arms")
                : buffers.getBuffer(RenderType.entityCutoutNoCull(skin));
        geometry.renderArm(side == HumanoidArm.LEFT, fit.slim(), arm, fit.center(),
                stack, materials, sleeve, light, overlay);
    }

    /** Fitting for chrome limbs: hides the actuator pieces and overrides no pose. */
    public static CyberLimbRenderer.Fitting fitting(AbstractClientPlayer player, HumanoidArm side) {
        // Returns null, so the chrome limb renderer changes nothing, unless the implant is fitted,
        // active, shown and the limb is chrome.
        if (geometry == null
                || !ArmImplants.has(player, side, s -> s.is(CyberwareItems.GORILLA_ARMS))
                || !ArmImplants.active(player, side)
                || ImplantDisplay.hidden(player, "gorilla_arms")
                || !CyberLimbRenderer.chrome(player, side)) {
            return null;
        }
        return new CyberLimbRenderer.Fitting() {
            @Override
            public Matrix4f pose(String piece) {
                // Null overrides no piece's pose.
                return null;
            }

            @Override
            public boolean hidden(String piece) {
                // The actuator pieces are hidden, since the frame hardware drawn by drawArm is
                // fitted in their place.
                return piece.equals("actuator_cylinder") || piece.equals("actuator_rod");
            }
        };
    }

    /** Renders the arm with explicit hardware and skin textures. */
    public static void previewArm(
            ModelPart arm,
            boolean slim,
            PoseStack stack,
            MultiBufferSource buffers,
            ResourceLocation texture,
            ResourceLocation skinTexture,
            int light
    ) {
        if (geometry == null) return;
        // Center taken from the arm's first cube; -1/16 if it has none.
        float[] center = { -0.0625F };
        arm.visit(new PoseStack(), (pose, path, index, cube) -> {
            if (path.isEmpty() && index == 0) {
                // Mean of the cube's X extent in pixels, changed to blocks: minX -3 and maxX 1
                // give -2/32 = -0.0625.
                center[0] = (cube.minX + cube.maxX) / 32.0F;
            }
        });
        // Always draws the right-arm variant with its sleeve, and tells hardware and skin apart
        // only by texture.
        geometry.renderArm(false, slim, arm, center[0], stack,
                material -> buffers.getBuffer(RenderType.entityCutoutNoCull(
                        material.equals("hardware") ? texture : skinTexture)),
                true, light, OverlayTexture.NO_OVERLAY);
    }

    public static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public Layer(PlayerRenderer renderer) {
            super(renderer);
        }

        @Override
        public void render(
                PoseStack stack,
                MultiBufferSource buffers,
                int light,
                AbstractClientPlayer player,
                float swing,
                float amount,
                float partialTick,
                float age,
                float yaw,
                float pitch
        ) {
            // Both arms are drawn on each layer pass; render itself skips an arm with no active
            // implant.
            GorillaArmRenderer.render(player, HumanoidArm.LEFT, getParentModel().leftArm, stack, buffers, light);
            GorillaArmRenderer.render(player, HumanoidArm.RIGHT, getParentModel().rightArm, stack, buffers, light);
        }
    }
}
