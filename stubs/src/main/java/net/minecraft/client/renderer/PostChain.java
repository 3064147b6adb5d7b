// Stand-in for the host class net.minecraft.client.renderer.PostChain (not served by any registry): a post-processing chain with its named targets; processing does nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final List<PostPass> passes = new ArrayList<>(List.of(new PostPass()));
    private final Map<String, RenderTarget> targets = new HashMap<>();
    private final RenderTarget screenTarget;

    /**
     * Reads no chain file here, so a missing or broken one never throws, unlike the game's chain.
     */
    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation name) throws IOException { this.screenTarget = screenTarget; }
    public RenderTarget getTempTarget(String name) { return targets.computeIfAbsent(name, n -> new TextureTarget(screenTarget.width, screenTarget.height, true, false)); }
    public void resize(int width, int height) { targets.values().forEach(t -> t.resize(width, height, false)); }
    public void setUniform(String name, float value) {}
    public void process(float partialTick) {}
    @Override public void close() {}
}
