/*
 * Extends first-person hand rendering for implants. It exposes the renderer's private arm and
 * arm-with-item methods to FreeHands through the ArmView and Renderer interfaces. It lets
 * FreeHands draw extra hands after the vanilla pass, and for each hand it decides whether vanilla
 * draws the held item, a bare arm or nothing. It also forces both hands to render while
 * GorillaCombat is deployed, and it takes the main-arm side inside renderArmWithItem from
 * OneHanded.
 */
package com.norlatix.mixin.client;

import com.norlatix.body.LimbAttachments;
import com.norlatix.body.OneHanded;
import com.norlatix.client.cyberware.FreeHands;
import com.norlatix.cyberware.GorillaCombat;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin implements FreeHands.ArmView, FreeHands.Renderer {

    @Shadow
    protected abstract void renderArmWithItem(
            AbstractClientPlayer player,
            float partialTick,
            float pitch,
            InteractionHand hand,
            float swingProgress,
            ItemStack stack,
            float equipProgress,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight);

    /**
     * Public bridge to the shadowed renderArmWithItem. Because that method is wrapped below, calls
     * made through here also pass through chrome$firstPersonItems.
     */
    @Override
    public void chrome$renderFreeHand(LocalPlayer player, float partialTick, float pitch,
            InteractionHand hand, float swingProgress, ItemStack stack, float equipProgress,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        renderArmWithItem(player, partialTick, pitch, hand, swingProgress, stack, equipProgress,
                poseStack, bufferSource, packedLight);
    }

    @Shadow
    protected abstract void renderPlayerArm(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int light,
            float equipProgress,
            float attackProgress,
            HumanoidArm side);

    /**
     * Draws a bare arm on the given side using the event's pose stack, buffers, light, equip
     * progress and swing progress. Popping in finally keeps the arm's transforms out of later hand
     * rendering, even if drawing throws.
     */
    @Override
    public void chrome$renderImplantArm(RenderHandEvent event, HumanoidArm side) {
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        try {
            renderPlayerArm(poseStack, event.getMultiBufferSource(), event.getPackedLight(),
                    event.getEquipProgress(), event.getSwingProgress(), side);
        } finally {
            poseStack.popPose();
        }
    }

    @WrapMethod(method = "renderHandsWithItems")
    private void chrome$freeHands(float partialTick, PoseStack poseStack,
            MultiBufferSource.BufferSource bufferSource, LocalPlayer player, int packedLight,
            Operation<Void> original) {
        // The original runs first, so FreeHands draws after the vanilla hands, on the same pose
        // stack and buffer source.
        original.call(partialTick, poseStack, bufferSource, player, packedLight);
        FreeHands.render((ItemInHandRenderer) (Object) this, partialTick, poseStack, bufferSource,
                player, packedLight);
    }

    /**
     * While GorillaCombat.deployed is true, both hands are rendered whatever vanilla selected;
     * otherwise vanilla's choice stands.
     */
    @ModifyReturnValue(method = "evaluateWhichHandsToRender", at = @At("RETURN"))
    private static ItemInHandRenderer.HandRenderSelection chrome$deployedFists(
            ItemInHandRenderer.HandRenderSelection original, LocalPlayer player) {
        return GorillaCombat.deployed(player)
                ? ItemInHandRenderer.HandRenderSelection.RENDER_BOTH_HANDS
                : original;
    }

    @WrapMethod(method = "renderArmWithItem")
    private void chrome$firstPersonItems(
            AbstractClientPlayer player,
            float partialTick,
            float pitch,
            InteractionHand hand,
            float swingProgress,
            ItemStack stack,
            float equipProgress,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            Operation<Void> original
    ) {
        // FreeHands.draw decides for each hand. ITEM runs vanilla unchanged, and ARM draws only
        // the player's arm on the side LimbAttachments maps the hand to. Any other result draws
        // nothing for that hand.
        switch (FreeHands.draw(player, hand)) {
            case ITEM -> original.call(player, partialTick, pitch, hand, swingProgress, stack,
                    equipProgress, poseStack, bufferSource, packedLight);
            case ARM -> {
                // The push and pop keep this arm's transforms from reaching the other hand.
                poseStack.pushPose();
                try {
                    renderPlayerArm(poseStack, bufferSource, packedLight, equipProgress,
                            swingProgress, LimbAttachments.armForHand(player, hand));
                } finally {
                    poseStack.popPose();
                }
            }
            default -> {
            }
        }
    }

    /**
     * Replaces the first getMainArm call in renderArmWithItem with OneHanded's arm for MAIN_HAND.
     * The original is never called, so the player's own main-arm setting is not used at this call.
     */
    @WrapOperation(
            method = "renderArmWithItem",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/AbstractClientPlayer;getMainArm()Lnet/minecraft/world/entity/HumanoidArm;", ordinal = 0))
    private HumanoidArm chrome$mainPhysicalArm(AbstractClientPlayer player, Operation<HumanoidArm> original) {
        return OneHanded.effectiveMainArm(player, InteractionHand.MAIN_HAND);
    }

    /**
     * Applies the same substitution to the second getMainArm call, computed for OFF_HAND.
     */
    @WrapOperation(
            method = "renderArmWithItem",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/AbstractClientPlayer;getMainArm()Lnet/minecraft/world/entity/HumanoidArm;", ordinal = 1))
    private HumanoidArm chrome$offPhysicalArm(AbstractClientPlayer player, Operation<HumanoidArm> original) {
        return OneHanded.effectiveMainArm(player, InteractionHand.OFF_HAND);
    }
}
