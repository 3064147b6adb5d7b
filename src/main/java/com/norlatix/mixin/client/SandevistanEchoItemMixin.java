/*
 * While an afterimage is being rendered, these injections make the item, armour and compass
 * foil-buffer lookups return the plain buffer for the requested layer, so the echoes carry no
 * enchantment glint. Each injection checks the same AfterimageRenderContext flag. When the flag is
 * off, no return value is set and vanilla chooses the buffer as usual.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.AfterimageRenderContext;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemRenderer.class)
public abstract class SandevistanEchoItemMixin {
    /**
     * One handler serves both foil-buffer methods because they share this signature. The item and
     * foil flags are ignored, so even foiled items get the bare layer buffer.
     */
    @Inject(method = { "getFoilBuffer", "getFoilBufferDirect" }, at = @At("HEAD"), cancellable = true)
    private static void chrome$item(
            MultiBufferSource buffers,
            RenderType layer,
            boolean item,
            boolean foil,
            CallbackInfoReturnable<VertexConsumer> callback) {
        if (AfterimageRenderContext.isRendering()) {
            callback.setReturnValue(buffers.getBuffer(layer));
        }
    }

    /**
     * Armour variant, which takes no item flag, but the rule is the same.
     */
    @Inject(method = "getArmorFoilBuffer", at = @At("HEAD"), cancellable = true)
    private static void chrome$armor(
            MultiBufferSource buffers,
            RenderType layer,
            boolean foil,
            CallbackInfoReturnable<VertexConsumer> callback) {
        if (AfterimageRenderContext.isRendering()) {
            callback.setReturnValue(buffers.getBuffer(layer));
        }
    }

    /**
     * The compass variant also receives a pose, which is unused here because no glint is drawn.
     */
    @Inject(method = "getCompassFoilBuffer", at = @At("HEAD"), cancellable = true)
    private static void chrome$compass(
            MultiBufferSource buffers,
            RenderType layer,
            PoseStack.Pose pose,
            CallbackInfoReturnable<VertexConsumer> callback) {
        if (AfterimageRenderContext.isRendering()) {
            callback.setReturnValue(buffers.getBuffer(layer));
        }
    }
}
