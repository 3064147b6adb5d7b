/*
 * Mixin invoker for GameRenderer's private getFov, which gives callers the field of view for a
 * camera, a partial tick and an FOV-setting flag.
 */
package com.norlatix.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invoker for GameRenderer's private FOV query. */
@Mixin(GameRenderer.class)
public interface MonowireFovAccessor {
    @Invoker("getFov")
    double chrome$wireFov(Camera camera, float partialTick, boolean useFOVSetting);
}
