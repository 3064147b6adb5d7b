// Stand-in for the host class net.minecraft.client.renderer.texture.TextureManager (not served by any registry): the registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }
    public void release(ResourceLocation id) { AbstractTexture t = textures.remove(id); if (t != null) t.close(); }
}
