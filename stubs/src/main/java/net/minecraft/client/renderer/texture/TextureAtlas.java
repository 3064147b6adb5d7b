// Stand-in for the host class net.minecraft.client.renderer.texture.TextureAtlas (not served by any registry): an atlas whose sprites each span the whole sheet.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public TextureAtlasSprite getSprite(ResourceLocation name) { return new TextureAtlasSprite(); }
}
