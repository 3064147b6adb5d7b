// Stand-in for the host class com.mojang.blaze3d.pipeline.TextureTarget (not served by any registry): an off-screen frame buffer.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) { super(width, height); }
}
