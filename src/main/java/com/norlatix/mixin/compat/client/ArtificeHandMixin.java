/*
 * Replaces the arm that Iron's Artifice draws in its first-person gun pass. When there is no local
 * player, or CompatHands.changedArms reports no change, the original render runs untouched.
 * Otherwise the original call is skipped and CompatHands.drawArm draws the arm for the matching
 * side.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.client.compat.CompatHands;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.redspace.irons_artifice.client.gun.FirstPersonArmsModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Iron's Artifice renders its own first-person arms while a gun is held. Wrap its
 * {@code ModelPart.render} call and, when the player's arms have changed, draw our own
 * arm for that side instead.
 */
@Pseudo
@Mixin(targets = "io.redspace.irons_artifice.client.gun.GunInHandRenderer", remap = false)
public abstract class ArtificeHandMixin {

    @WrapOperation(method = "renderFirstPersonHand", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/model/geom/ModelPart;render("
                    + "Lcom/mojang/blaze3d/vertex/PoseStack;"
                    + "Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V"))
    private void chrome$ownArm(ModelPart part, PoseStack pose, VertexConsumer consumer,
                               int packedLight, int packedOverlay,
                               Operation<Void> original,
                               @Local(argsOnly = true) MultiBufferSource buffers) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !CompatHands.changedArms(player)) {
            original.call(part, pose, consumer, packedLight, packedOverlay);
            return;
        }
        FirstPersonArmsModel model = FirstPersonArmsModel.forSkin(player.getSkin().model());
        // The comparison is by reference, so only the exact leftArm object of the skin's model
        // counts as left. Every other part, including one from a different model instance, is
        // drawn as the right arm.
        HumanoidArm arm = part == model.leftArm ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        CompatHands.drawArm(player, arm, pose, buffers, packedLight);
    }
}
