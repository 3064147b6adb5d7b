// Stand-in for the host class com.mojang.blaze3d.vertex.VertexFormat (not served by any registry): a named vertex layout.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final int vertexSize;

    VertexFormat(int vertexSize) { this.vertexSize = vertexSize; }
    public int getVertexSize() { return vertexSize; }

    public enum Mode { LINES, DEBUG_LINES, TRIANGLES, TRIANGLE_STRIP, QUADS }
}
