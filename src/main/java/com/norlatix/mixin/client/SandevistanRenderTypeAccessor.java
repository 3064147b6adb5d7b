/*
 * Exposes the composite state of RenderType's nested composite type, which is targeted by its
 * class name string.
 */
package com.norlatix.mixin.client;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.renderer.RenderType$CompositeRenderType")
public interface SandevistanRenderTypeAccessor {
    @Accessor("state")
    RenderType.CompositeState chrome$state();
}
