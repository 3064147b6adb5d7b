// Stand-in for the host class net.minecraft.client.renderer.ShaderInstance (not served by any registry): a named core shader; its uniforms do nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {}
    public Uniform safeGetUniform(String name) { return new Uniform(); }
    @Override public void close() {}
}
