// Stand-in for the host class com.mojang.blaze3d.vertex.DefaultVertexFormat (not served by any registry): the vanilla vertex layouts.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat(32), NEW_ENTITY = new VertexFormat(36), POSITION = new VertexFormat(12);
    public static final VertexFormat POSITION_COLOR = new VertexFormat(16), POSITION_TEX = new VertexFormat(20), POSITION_TEX_COLOR = new VertexFormat(24);
}
