/*
 * Two hooks on ItemRenderer share a static field. The wrapped renderStatic overload stores the
 * entity holding the stack for the length of the call. The injection after renderModelLists in
 * render then passes that holder, with the stack and render state, to SyringeLiquidRenderer so the
 * liquid is drawn over the item model.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.humanity.SyringeLiquidRenderer;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the syringe's liquid inside its item model, draining with its holder's injection. */
@Mixin(ItemRenderer.class)
public abstract class SyringeLiquidMixin {
    /**
     * The holder of the stack being drawn through renderStatic, or null outside such a call. It is
     * static, so the code assumes renders on one thread that do not overlap.
     */
    @Unique
    private static LivingEntity chrome$holder;

    @WrapMethod(method = "renderStatic(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/world/level/Level;III)V")
    private void chrome$syringeHolder(LivingEntity holder, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
            MultiBufferSource buffers, Level level, int light, int overlay, int seed, Operation<Void> original) {
        chrome$holder = holder;
        // finally clears the holder even if rendering throws, so a later render does not see a
        // stale entity.
        try {
            original.call(holder, stack, context, leftHand, pose, buffers, level, light, overlay, seed);
        } finally {
            chrome$holder = null;
        }
    }

    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;renderModelLists(Lnet/minecraft/client/resources/model/BakedModel;Lnet/minecraft/world/item/ItemStack;IILcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;)V", shift = At.Shift.AFTER))
    private void chrome$syringeLiquid(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay, BakedModel model, CallbackInfo callback) {
        // Runs after the model lists are drawn, so the liquid goes over the model. holder is null
        // when render was not reached through the wrapped renderStatic overload.
        SyringeLiquidRenderer.render(stack, chrome$holder, pose, buffers, light, overlay);
    }
}
