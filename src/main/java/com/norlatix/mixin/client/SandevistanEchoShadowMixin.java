/*
 * Cancels entity shadow rendering at HEAD while an afterimage is being rendered, so echoes cast no
 * shadow. At other times, renderShadow is left to run normally.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.AfterimageRenderContext;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
public abstract class SandevistanEchoShadowMixin {
    @Inject(method = "renderShadow", at = @At("HEAD"), cancellable = true)
    private static void chrome$noEchoShadow(CallbackInfo callback) {
        if (AfterimageRenderContext.isRendering()) {
            callback.cancel();
        }
    }
}
