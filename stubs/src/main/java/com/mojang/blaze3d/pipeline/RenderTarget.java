// Stand-in for the host class com.mojang.blaze3d.pipeline.RenderTarget (not served by any registry): a frame buffer's size; binding does nothing.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width, height;

    public RenderTarget(int width, int height) { this.width = width; this.height = height; }
    public void resize(int width, int height, boolean onOsx) { this.width = width; this.height = height; }
    public void bindWrite(boolean viewport) {}
    public void clear(boolean onOsx) {}
    public void setClearColor(float r, float g, float b, float a) {}
    public void copyDepthFrom(RenderTarget other) {}
    public void enableStencil() {}
    public int getColorTextureId() { return 0; }
    public int getDepthTextureId() { return 0; }
}
