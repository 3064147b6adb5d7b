// Stand-in for NeoForge net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions: how a fluid type is drawn.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;

public interface IClientFluidTypeExtensions {
    default ResourceLocation getStillTexture() { return null; }
    default ResourceLocation getFlowingTexture() { return null; }
    default ResourceLocation getOverlayTexture() { return null; }
    default int getTintColor() { return -1; }
}
