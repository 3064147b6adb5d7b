// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource (not served by any registry): hands out vertex consumers per render type; the immediate source discards vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * The storage argument is unused here.
     */
    static BufferSource immediate(ByteBufferBuilder storage) { return new BufferSource(); }

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DISCARD = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { return this; }
            public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setUv1(int u, int v) { return this; }
            public VertexConsumer setUv2(int u, int v) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };

        @Override public VertexConsumer getBuffer(RenderType type) { return DISCARD; }
        /**
         * Draws nothing; the game's source uploads and draws the vertices buffered so far.
         */
        public void endBatch() {}
        public void endBatch(RenderType type) {}
    }
}
