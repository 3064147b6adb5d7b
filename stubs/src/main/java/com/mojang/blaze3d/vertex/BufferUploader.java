// Stand-in for the host class com.mojang.blaze3d.vertex.BufferUploader (not served by any registry): draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) { mesh.close(); }
}
