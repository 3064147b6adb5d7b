/*
 * Mixin accessor that reads a CompositeState's private texture state, typed as an
 * EmptyTextureStateShard.
 */
package com.norlatix.mixin.client;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.CompositeState.class)
public interface SandevistanCompositeAccessor {
    @Accessor("textureState")
    RenderStateShard.EmptyTextureStateShard chrome$texture();
}
