/*
 * Asks FirstPersonOnTop, at the start of every LevelRenderer.renderEntity call, whether the entity
 * should be left out of the normal world pass. When defer returns true, the vanilla draw for that
 * entity is cancelled.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.cyberware.FirstPersonOnTop;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class FirstPersonOnTopMixin {

    @Inject(method = "renderEntity", at = @At("HEAD"), cancellable = true)
    private void chrome$deferFirstPersonBody(Entity entity, double camX, double camY, double camZ,
                                             float partialTick, PoseStack poseStack,
                                             MultiBufferSource buffers, CallbackInfo ci) {
        // A true result drops the entity from this pass entirely, and nothing in this method draws
        // it again.
        if (FirstPersonOnTop.defer(entity, partialTick)) {
            ci.cancel();
        }
    }
}
