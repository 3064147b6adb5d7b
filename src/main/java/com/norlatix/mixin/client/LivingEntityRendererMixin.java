/*
 * Wraps LivingEntityRenderer.render and injects at three points inside it. The wrapper first lets
 * Hallucinations replace the whole draw. For a player with a humanoid model it then runs the
 * vanilla render inside an open LimbRenderContext. Inside render, the pose stack is moved down by
 * the hitbox drop before prepareMobModel. After setupAnim, arm poses are adjusted and the posed
 * body boxes are captured. At the isSpectator check, the first-person arm view draws MCA layers
 * and arm hardware. ArmFirstPerson.applies gates the arm-view branches of all three injections.
 */
package com.norlatix.mixin.client;

import com.norlatix.body.BodyGeometry;
import com.norlatix.body.hitbox.BodyHitboxes;
import com.norlatix.client.body.LimbRenderContext;
import com.norlatix.client.body.RenderedBodyHitboxes;
import com.norlatix.client.compat.SkinLayersClient;
import com.norlatix.client.cyberware.ArmFirstPerson;
import com.norlatix.client.humanity.Hallucinations;
import com.norlatix.client.launcher.LauncherAnimation;
import com.norlatix.client.launcher.LauncherFirstPerson;
import com.norlatix.client.mantis.MantisAnimation;
import com.norlatix.client.mantis.MantisFirstPerson;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Open the body-render window for a player draw, render with the body-hitbox y-shift applied,
 * and capture the posed body boxes.
 *
 * <p>The window wraps every player draw, so limb cutouts resolve wherever the model is drawn.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin<T extends LivingEntity> {

    /**
     * The renderer's model; each hook checks its type before any humanoid- or player-specific
     * step.
     */
    @Shadow
    protected EntityModel<T> model;

    /**
     * The renderer's layers, scanned in list order by the arm-view hook.
     */
    @Shadow
    @Final
    protected List<RenderLayer<T, ?>> layers;

    @WrapMethod(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V")
    private void chrome$renderWithLimbs(T entity, float yaw, float tickDelta, PoseStack poseStack, MultiBufferSource buffer, int light, Operation<Void> original) {
        // When the hallucination draw reports that it handled the entity, the original render is
        // never called, so none of the injections below run for that draw.
        if (Hallucinations.draw(entity, tickDelta, poseStack, buffer, light)) {
            return;
        }
        if (entity instanceof Player player && model instanceof HumanoidModel<?>) {
            // The context opens before the original render so the ModelPart head hook sees its
            // limb rules during the draw. Try-with-resources closes it even if rendering throws.
            try (LimbRenderContext ignored = LimbRenderContext.open(player, (HumanoidModel<?>) model, false)) {
                // The skin-layer adjustment runs only when that compat is loaded and the model is
                // a PlayerModel, and it runs inside the open window.
                if (SkinLayersClient.LOADED && model instanceof PlayerModel<?> playerModel) {
                    SkinLayersClient.flatRuledLayers(player, playerModel);
                }
                original.call(entity, yaw, tickDelta, poseStack, buffer, light);
            }
        } else {
            // Non-players, and players with a non-humanoid model, render with no limb window.
            original.call(entity, yaw, tickDelta, poseStack, buffer, light);
        }
    }

    /** Shift the player model down by the body hitbox's model drop. */
    @Inject(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;prepareMobModel(Lnet/minecraft/world/entity/Entity;FFF)V"))
    private void chrome$lowerBodyToHitbox(T entity, float yaw, float tickDelta, PoseStack poseStack, MultiBufferSource buffer, int light, CallbackInfo ci) {
        if (entity instanceof Player player) {
            // The first-person arm view keeps the model unshifted.
            if (player instanceof AbstractClientPlayer clientPlayer && ArmFirstPerson.applies(clientPlayer)) {
                return;
            }
            // The drop is divided by the player scale and MODEL_SCALE. For the same drop, a
            // scale-2 player gets half the translate value of a scale-1 player. Because the
            // translate lands before prepareMobModel, the parts drawn later in render are shifted.
            poseStack.translate(0, BodyHitboxes.modelDrop(player) / (player.getScale() * (double) BodyGeometry.MODEL_SCALE), 0);
        }
    }

    @Inject(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V", shift = At.Shift.AFTER))
    private void chrome$captureBodyPose(T entity, float yaw, float tickDelta, PoseStack poseStack, MultiBufferSource buffer, int light, CallbackInfo ci) {
        // In the arm view the pose is set and the method returns early, so head following and the
        // body-box capture are skipped for that draw.
        if (entity instanceof AbstractClientPlayer player && model instanceof PlayerModel<?> playerModel
                && ArmFirstPerson.applies(player)) {
            ArmFirstPerson.pose(playerModel, player);
            return;
        }
        if (entity instanceof AbstractClientPlayer player && model instanceof PlayerModel<?> playerModel) {
            // Both sides are checked, and followHead is called once with both flags and a weight
            // derived from tickDelta.
            boolean mainMantis = MantisAnimation.rendering(player, HumanoidArm.RIGHT);
            boolean offMantis = MantisAnimation.rendering(player, HumanoidArm.LEFT);
            if (mainMantis || offMantis) {
                MantisFirstPerson.followHead(playerModel, MantisAnimation.headFollowWeight(player, tickDelta), mainMantis, offMantis);
            }
            // Each arm with a launcher showing follows the head.
            for (HumanoidArm side : HumanoidArm.values()) {
                if (LauncherAnimation.rendering(player, side)) {
                    LauncherFirstPerson.followHead(playerModel, side);
                }
            }
        }
        // The capture runs after setupAnim and the head-follow tweaks, so the boxes reflect the
        // final arm angles. It uses the pose stack that already carries the hitbox translate.
        if (entity instanceof Player player && model instanceof HumanoidModel<?> humanoid) {
            RenderedBodyHitboxes.capture(player, humanoid, poseStack);
        }
    }

    /**
     * In the first-person arm view of a visible player, draw MCA's render layers and then the
     * arm hardware.
     */
    @Inject(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;isSpectator()Z"))
    private void chrome$monowireFirstPersonHardware(T entity, float yaw, float tickDelta, PoseStack poseStack, MultiBufferSource buffer, int light, CallbackInfo ci) {
        // An invisible player gets no MCA layers and no hardware in the arm view.
        if (entity instanceof AbstractClientPlayer player && model instanceof HumanoidModel<?> humanoid
                && !player.isInvisible() && ArmFirstPerson.applies(player)) {
            for (RenderLayer<T, ?> layer : layers) {
                if (layer.getClass().getName().startsWith(MCA_LAYERS)) {
                    // Only tickDelta is forwarded; limb swing, age and head angles are passed as
                    // zero.
                    layer.render(poseStack, buffer, light, entity, 0, 0, tickDelta, 0, 0, 0);
                }
            }
            ArmFirstPerson.renderHardware(player, humanoid, poseStack, buffer, light);
        }
    }

    /**
     * Matched as a class-name prefix, so layer classes in subpackages of this package match as
     * well.
     */
    private static final String MCA_LAYERS = "net.conczin.mca.client.render.layer.";
}
