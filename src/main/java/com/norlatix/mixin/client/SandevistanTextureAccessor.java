/*
 * Invokes cutoutTexture on an empty texture state shard, returning the texture id it reports, if
 * any.
 */
package com.norlatix.mixin.client;

import java.util.Optional;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderStateShard.EmptyTextureStateShard.class)
public interface SandevistanTextureAccessor {
    @Invoker("cutoutTexture")
    Optional<ResourceLocation> chrome$id();
}
