/*
 * Calls FirstPersonOnTop.draw with the camera and projection matrix at the start of
 * GameRenderer.renderItemInHand, so it runs every frame just before the first-person hand and held
 * items are drawn.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.cyberware.FirstPersonOnTop;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class FirstPersonOnTopHandMixin {

    @Inject(method = "renderItemInHand", at = @At("HEAD"))
    private void chrome$firstPersonBodyOnTop(Camera camera, float partialTick, Matrix4f projection, CallbackInfo ci) {
        FirstPersonOnTop.draw(camera, projection);
    }
}
