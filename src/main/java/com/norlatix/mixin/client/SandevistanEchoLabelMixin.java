/*
 * Cancels name-tag rendering at HEAD while an afterimage is being rendered, so echoes show no
 * labels. Outside that window, renderNameTag runs normally.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.AfterimageRenderContext;

import net.minecraft.client.renderer.entity.EntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderer.class)
public abstract class SandevistanEchoLabelMixin {
    @Inject(method = "renderNameTag", at = @At("HEAD"), cancellable = true)
    private void chrome$noEchoLabel(CallbackInfo callback) {
        if (AfterimageRenderContext.isRendering()) {
            callback.cancel();
        }
    }
}
