// Stand-in for the host class com.mojang.blaze3d.vertex.VertexBuffer (not served by any registry): a GPU buffer that uploads and draws nothing.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    public VertexBuffer(Usage usage) {}
    public static void unbind() {}
    public void bind() {}
    public void upload(MeshData mesh) { mesh.close(); }
    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {}
    @Override public void close() {}

    public enum Usage { STATIC, DYNAMIC }
}
