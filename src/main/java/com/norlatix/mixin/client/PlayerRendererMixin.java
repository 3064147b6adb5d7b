/*
 * Four hooks on PlayerRenderer. The rotation wrapper places the model for the first-person arm
 * view after vanilla's rotations. The tail of setModelProperties prepares the arm-view model and,
 * when fewer than two hands are usable, moves the arm poses to the arms that OneHanded resolves.
 * renderHand is wrapped to skip arms the arm view draws itself and to draw implant hardware inside
 * a limb window. Inside renderHand, the arm and sleeve transforms are zeroed for a straight arm.
 */
package com.norlatix.mixin.client;

import com.norlatix.body.BodyFunctions;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.OneHanded;
import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.client.body.LimbRenderContext;
import com.norlatix.client.compat.CompatHands;
import com.norlatix.client.cyberware.ArmFirstPerson;
import com.norlatix.client.cyberware.GorillaArmRenderer;
import com.norlatix.client.extendo.ExtendoClient;
import com.norlatix.client.extendo.ExtendoRenderer;
import com.norlatix.client.launcher.LauncherRenderer;
import com.norlatix.client.mantis.MantisRenderer;
import com.norlatix.client.monowire.MonowireFirstPerson;
import com.norlatix.client.monowire.MonowireProjection;
import com.norlatix.client.monowire.MonowireWristRenderer;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Player renderer hooks: the first-person arm view's placement, one-handed arm poses, the
 * implant hardware on the first-person hand and the straight extendo arm.
 */
@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererMixin {

    /** After vanilla's rotations, place the model for the first-person arm view. */
    @WrapMethod(method = "setupRotations(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V")
    private void chrome$monowireCamera(AbstractClientPlayer player, PoseStack poseStack, float ageInTicks, float yaw, float partialTick, float scale, Operation<Void> original) {
        // Vanilla rotations run first, so the arm-view placement is composed on top of them.
        original.call(player, poseStack, ageInTicks, yaw, partialTick, scale);
        if (ArmFirstPerson.applies(player)) {
            // The placement uses the main camera's rotation, the model scale and the projection
            // ratio at this partial tick.
            ArmFirstPerson.place(poseStack, Minecraft.getInstance().gameRenderer.getMainCamera().rotation(), scale,
                    MonowireProjection.ratio(partialTick));
        }
    }

    /** With fewer than two usable hands, move each hand's arm pose to the arm that holds it. */
    @Inject(method = "setModelProperties", at = @At("TAIL"))
    private void chrome$remainingArmPoses(AbstractClientPlayer player, CallbackInfo ci) {
        if (ArmFirstPerson.applies(player)) {
            MonowireFirstPerson.prepareCameraModel(((PlayerRenderer) (Object) this).getModel());
        }
        // With both hands usable the arms keep vanilla's poses.
        if (BodyFunctions.usableHands(LimbAttachments.functional(player)) == 2) {
            return;
        }
        PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) (Object) this).getModel();
        // Both poses are read per hand before they are cleared. The main pose is whatever vanilla
        // put on the main arm's side.
        HumanoidModel.ArmPose main = player.getMainArm() == HumanoidArm.RIGHT ? model.rightArmPose : model.leftArmPose;
        HumanoidModel.ArmPose off = player.getMainArm() == HumanoidArm.RIGHT ? model.leftArmPose : model.rightArmPose;
        // Both arms reset to EMPTY, so an arm that no hand resolves to stays empty. For example,
        // if the main hand resolves to LEFT and the off hand resolves to neither arm, the left arm
        // gets the main pose and the right stays EMPTY.
        model.rightArmPose = model.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        // A resolve result other than RIGHT or LEFT leaves that hand's pose unassigned.
        HumanoidArm arm = OneHanded.resolve(player, InteractionHand.MAIN_HAND);
        if (arm == HumanoidArm.RIGHT) {
            model.rightArmPose = main;
        } else if (arm == HumanoidArm.LEFT) {
            model.leftArmPose = main;
        }
        // The off hand resolves after the main hand, so if both resolve to the same arm, the
        // off-hand pose overwrites the main pose.
        arm = OneHanded.resolve(player, InteractionHand.OFF_HAND);
        if (arm == HumanoidArm.RIGHT) {
            model.rightArmPose = off;
        } else if (arm == HumanoidArm.LEFT) {
            model.leftArmPose = off;
        }
    }

    /**
     * Draw the first-person arm inside a limb render window, followed by each implant's arm
     * hardware.
     */
    @WrapMethod(method = "renderHand")
    private void chrome$firstPersonLimb(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve, Operation<Void> original) {
        PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) (Object) this).getModel();
        // The side is found by identity against leftArm; any other part counts as the right arm.
        HumanoidArm side = arm == model.leftArm ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        // Skip the vanilla hand when the arm view draws this arm itself.
        if (ArmFirstPerson.viewing(player) && ArmFirstPerson.vanillaHandsCancelled(player)
                && ArmFirstPerson.ownsArm(player, side)) {
            return;
        }
        // The window wraps the vanilla hand draw so the ModelPart hook applies limb rules to the
        // arm and sleeve.
        try (LimbRenderContext ignored = LimbRenderContext.open(player, model, false)) {
            original.call(poseStack, buffer, light, player, arm, sleeve);
            // The hardware renderers run after the arm, inside the same window, in this fixed
            // order, so each later one draws over the earlier ones.
            GorillaArmRenderer.render(player, side, arm, poseStack, buffer, light);
            CyberLimbRenderer.renderArm(player, side, arm, poseStack, buffer, light);
            MonowireWristRenderer.render(player, side, arm, poseStack, buffer, light, true);
            LauncherRenderer.render(player, side, arm, poseStack, buffer, light);
            MantisRenderer.render(player, side, arm, poseStack, buffer, light);
            ExtendoRenderer.render(player, side, arm, sleeve, poseStack, buffer, light);
        }
    }

    /** Reset the arm and sleeve position and rotation for a straight arm. */
    @Inject(method = "renderHand", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/geom/ModelPart;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V", ordinal = 0))
    private void chrome$extendoArm(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve, CallbackInfo ci) {
        // Either the extendo flag or the compat flag triggers the reset.
        if (!ExtendoClient.straightArm() && !CompatHands.straightArm()) {
            return;
        }
        // The reset lands just before the first ModelPart.render in renderHand, and it zeroes both
        // parts in place, so the sleeve's transform is already cleared when it is drawn.
        for (ModelPart part : new ModelPart[]{arm, sleeve}) {
            part.z = 0.0F;
            part.y = 0.0F;
            part.x = 0.0F;
            part.zRot = 0.0F;
            part.yRot = 0.0F;
            part.xRot = 0.0F;
        }
    }
}
