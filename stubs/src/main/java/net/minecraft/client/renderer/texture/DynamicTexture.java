// Stand-in for the host class net.minecraft.client.renderer.texture.DynamicTexture (not served by any registry): a texture over a pixel image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(NativeImage pixels) {}
}
