// Stand-in for the host class com.mojang.blaze3d.vertex.VertexSorting (not served by any registry): a sort order for translucent vertices.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {};
}
