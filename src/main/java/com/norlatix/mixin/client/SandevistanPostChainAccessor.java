/*
 * Exposes a post-processing chain's list of passes for direct reading.
 */
package com.norlatix.mixin.client;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PostChain.class)
public interface SandevistanPostChainAccessor {
    @Accessor("passes")
    List<PostPass> chrome$passes();
}
