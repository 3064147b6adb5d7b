// Stand-in for the host class net.minecraft.client.renderer.ShaderInstance (not served by any registry): a named core shader read from its program file; its uniforms do nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    // Reads its program file, shaders/core/<name>.json, from the provider: a missing one fails as on the host.
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        provider.getResourceOrThrow(name.withPath("shaders/core/" + name.getPath() + ".json")).open().close();
    }
    public Uniform safeGetUniform(String name) { return new Uniform(); }
    @Override public void close() {}
}
