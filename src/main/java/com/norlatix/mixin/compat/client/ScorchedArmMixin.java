/*
 * Replaces the arm drawing inside the scguns animated gun renderer when the local player's arms
 * have been changed. Each model-part render call in renderRightArm and renderLeftArm is wrapped.
 * Players with unchanged arms go through the original render. For changed arms,
 * CompatHands.drawArm draws the arm at the part's position using the renderer's own buffer source.
 * @Pseudo lets the mixin be skipped when the target class is absent.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.client.compat.CompatHands;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "top.ribs.scguns.client.render.gun.animated.AnimatedGunRenderer", remap = false)
public abstract class ScorchedArmMixin {

    /**
     * Shadowed from the target renderer because drawArm needs a buffer source, not the single
     * vertex consumer passed to the wrapped call.
     */
    @Shadow(remap = false)
    private MultiBufferSource bufferSource;

    @WrapOperation(method = {"renderRightArm", "renderLeftArm"},
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/model/geom/ModelPart;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V"),
            remap = false)
    private void chrome$ownArm(ModelPart part, PoseStack stack, VertexConsumer consumer, int light, int overlay, Operation<Void> original, @Local(argsOnly = true) PlayerModel<AbstractClientPlayer> model) {
        LocalPlayer p = Minecraft.getInstance().player;
        // With no player or unchanged arms, the original render runs with the same arguments, so
        // output matches the unpatched renderer.
        if (p == null || !CompatHands.changedArms(p)) {
            original.call(part, stack, consumer, light, overlay);
            return;
        }

        // In the changed-arm path, parts other than the model's two arm parts are not drawn at
        // all.
        if (!(part == model.leftArm) && !(part == model.rightArm)) {
            return;
        }

        // The translation is pushed and popped so it cannot leak into later rendering on the same
        // stack.
        stack.pushPose();
        // model part offsets are in pixels, the pose stack works in blocks
        stack.translate(part.x / 16, part.y / 16, part.z / 16);
        HumanoidArm side = part == model.leftArm ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        CompatHands.drawArm(p, side, stack, bufferSource, light);
        stack.popPose();
    }

}
