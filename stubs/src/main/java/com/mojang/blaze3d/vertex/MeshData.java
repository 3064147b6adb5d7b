// Stand-in for the host class com.mojang.blaze3d.vertex.MeshData (not served by any registry): built vertex data; holds nothing.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    @Override public void close() {}
}
