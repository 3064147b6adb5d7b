// Stand-in for the host class net.minecraft.client.resources.model.ModelManager (not served by any registry): baked models and atlases (all empty).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    public BakedModel getModel(ModelResourceLocation id) { return BakedModel.EMPTY; }
    public TextureAtlas getAtlas(ResourceLocation id) { return new TextureAtlas(); }
}
