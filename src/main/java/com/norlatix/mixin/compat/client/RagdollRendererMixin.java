/*
 * Three hooks on the ragdoll part renderer read the block entity's persistent data. The render
 * hook cancels a whole part whose bit is set in the missing mask. The layer wrapper runs the
 * original layers inside a LimbRenderContext anatomy scope built from that mask and the shadowed
 * model. The layer HEAD hook replaces the layers of framed non-head parts with a cyber limb.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbState;
import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.client.body.LimbRenderContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ragdoll parts carry the player's missing-limb mask ({@code ChromeMissing}) and frame flag
 * ({@code ChromeFrame}) in their persistent data: missing parts are not rendered, layers are
 * rendered inside the limb anatomy, and framed parts are drawn as cyber limbs.
 */
@Pseudo
@Mixin(targets = "dev.leo.sableplayerragdoll.neoforge.client.RagdollPartBlockEntityRenderer",
        remap = false)
public abstract class RagdollRendererMixin {

    /**
     * The renderer's player model supplies both the anatomy scope's model and the limb geometry
     * passed to CyberLimbRenderer.
     */
    @Shadow
    private PlayerModel<?> model;

    @WrapMethod(method = "renderLayers")
    private void chrome$anatomy(RagdollPartBlockEntity blockEntity,
                                RagdollPartBlockEntity.BodyPart nativePart, LivingEntity player,
                                PoseStack pose, MultiBufferSource buffers, int light, float partialTick,
                                Operation<Void> original) {
        // CompoundTag.getInt returns 0 for an absent key, so parts without a mask render as if no
        // limb is missing. Try-with-resources closes the scope even if the original call throws.
        try (LimbRenderContext.Scope ignored = LimbRenderContext.anatomy(
                new LimbState(blockEntity.getPersistentData().getInt("ChromeMissing")), model)) {
            original.call(blockEntity, nativePart, player, pose, buffers, light, partialTick);
        }
    }

    @Inject(method = "render(Ldev/leo/sableplayerragdoll/block/entity/RagdollPartBlockEntity;"
            + "FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At("HEAD"), cancellable = true)
    private void chrome$missing(RagdollPartBlockEntity blockEntity, float partialTick, PoseStack pose,
                                MultiBufferSource buffers, int light, int overlay,
                                CallbackInfo ci) {
        BodyPart part = chrome$part(blockEntity.bodyPart());
        // Only this part's bit is tested, and other bits in the mask have no effect here. For
        // example, if only the left arm's bit is set, a right arm part still renders.
        if ((blockEntity.getPersistentData().getInt("ChromeMissing") & part.bit()) != 0) ci.cancel();
    }

    @Inject(method = "renderLayers", at = @At("HEAD"), cancellable = true)
    private void chrome$frame(RagdollPartBlockEntity blockEntity,
                              RagdollPartBlockEntity.BodyPart nativePart, LivingEntity player, PoseStack pose,
                              MultiBufferSource buffers, int light, float partialTick,
                              CallbackInfo ci) {
        // getBoolean returns false for an absent key, so unflagged parts take the normal layer
        // path.
        if (!blockEntity.getPersistentData().getBoolean("ChromeFrame")) return;
        BodyPart part = chrome$part(nativePart);
        // The head is never drawn as a cyber limb, so its layers always render normally.
        if (part == BodyPart.HEAD) return;

        ModelPart limb = switch (part) {
            case LEFT_ARM -> model.leftArm;
            case RIGHT_ARM -> model.rightArm;
            case LEFT_LEG -> model.leftLeg;
            case RIGHT_LEG -> model.rightLeg;
            // BODY, which is what TORSO maps to, falls through to the body part.
            default -> model.body;
        };
        CyberLimbRenderer.render(part, limb, pose,
                buffers.getBuffer(RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath(
                        "norlatix", "textures/entity/cyber_limbs.png"))),
                light, OverlayTexture.NO_OVERLAY);
        // Cancelling after the cyber limb is drawn keeps the native layers from also rendering for
        // this part.
        ci.cancel();
    }

    private static BodyPart chrome$part(RagdollPartBlockEntity.BodyPart part) {
        // TORSO is the only renamed part. Every other part is matched by name, and valueOf throws
        // IllegalArgumentException if BodyPart has no constant with that name.
        return part == RagdollPartBlockEntity.BodyPart.TORSO ? BodyPart.BODY
                : BodyPart.valueOf(part.name());
    }
}
