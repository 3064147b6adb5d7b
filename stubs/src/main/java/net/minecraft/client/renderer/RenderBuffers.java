// Stand-in for the host class net.minecraft.client.renderer.RenderBuffers (not served by any registry): the main and outline buffer sources.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(), outlines = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() { return buffers; }
    public MultiBufferSource.BufferSource outlineBufferSource() { return outlines; }
}
