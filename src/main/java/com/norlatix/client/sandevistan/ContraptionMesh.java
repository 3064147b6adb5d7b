package com.norlatix.client.sandevistan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Geometry recorded once and drawn again as an afterimage: the vertices renderers wrote
 * into a {@link Builder}, per render type, in the builder's local space. The echo cache
 * keys meshes by identity.
 *
 * @param radius how far the farthest vertex lies from the local origin
 */
public record ContraptionMesh(List<Batch> batches, double radius) {

    public record Batch(RenderType layer, List<Vertex> vertices) {
    }

    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float nx, float ny, float nz) {
    }

    public int vertexCount() {
        int count = 0;
        for (Batch batch : batches) count += batch.vertices().size();
        return count;
    }

    /** Writes the mesh into each batch's palette layer in the given colour, at full brightness. */
    public void drawPalette(PoseStack.Pose pose, MultiBufferSource.BufferSource buffers, int color) {
        // White and alpha 1 leave the recorded colours unchanged; the colour goes to the palette
        // render type instead.
        for (Batch batch : batches)
            write(pose, buffers.getBuffer(SandevistanRenderTypes.palette(batch.layer(), color)), batch, 0xFFFFFF, 1f, true);
    }

    /**
     * Writes the mesh into each batch's echo layer, its colours multiplied by {@code color}
     * and {@code alpha}; {@code fullBright} drops the recorded light for full brightness.
     */
    public void draw(PoseStack.Pose pose, MultiBufferSource.BufferSource buffers, int color, float alpha,
                     boolean fullBright) {
        for (Batch batch : batches)
            write(pose, buffers.getBuffer(SandevistanRenderTypes.map(batch.layer())), batch, color, alpha, fullBright);
    }

    private static void write(PoseStack.Pose pose, VertexConsumer out, Batch batch, int color, float alpha,
                              boolean fullBright) {
        for (Vertex v : batch.vertices()) {
            int c = v.color();
            // Each channel is scaled by the tint: red 200 under tint red 128 gives 200 * 128 / 255
            // = 100. Alpha 255 at 0.5 rounds to 128 and is capped at 255.
            out.addVertex(pose, v.x(), v.y(), v.z())
                    .setColor((c >> 16 & 255) * (color >> 16 & 255) / 255, (c >> 8 & 255) * (color >> 8 & 255) / 255,
                            (c & 255) * (color & 255) / 255, Math.min(255, Math.round((c >>> 24) * alpha)))
                    .setUv(v.u(), v.v())
                    .setOverlay(v.overlay())
                    .setLight(fullBright ? LightTexture.FULL_BRIGHT : v.light())
                    .setNormal(pose, v.nx(), v.ny(), v.nz());
        }
    }

    /** Records what renderers draw into it, per render type, and builds the mesh. */
    public static final class Builder implements MultiBufferSource {
        /**
         * Insertion order keeps batches in the order renderers first asked for each type.
         */
        private final Map<RenderType, Recorder> layers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return layers.computeIfAbsent(type, ignored -> new Recorder());
        }

        public ContraptionMesh build() {
            List<Batch> batches = new ArrayList<>();
            double farthest = 0;
            for (var layer : layers.entrySet()) {
                List<Vertex> vertices = layer.getValue().finish();
                // A type that was asked for but never written to leaves no batch.
                if (vertices.isEmpty()) continue;
                batches.add(new Batch(layer.getKey(), List.copyOf(vertices)));
                // Compares squared distances and takes one root at the end, so a mesh with no
                // vertices gets radius 0.
                for (Vertex v : vertices) farthest = Math.max(farthest, v.x() * v.x() + v.y() * v.y() + v.z() * v.z());
            }
            return new ContraptionMesh(List.copyOf(batches), Math.sqrt(farthest));
        }
    }

    /** A vertex sink that keeps each vertex once the next one starts. */
    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();
        private boolean open;
        private float x, y, z, u, v, nx, ny, nz;
        private int color, overlay, light;

        List<Vertex> finish() {
            // A vertex stays open because its attributes arrive after addVertex. It is stored only
            // when the next vertex starts or the layer is built, and clearing open makes a second
            // call store nothing.
            if (open) vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
            open = false;
            return vertices;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            finish();
            open = true;
            this.x = x;
            this.y = y;
            this.z = z;
            // These are the defaults for whatever the renderer never sets: opaque white (-1 has
            // every bit set), no overlay, full brightness, and a normal pointing up.
            color = -1;
            u = v = 0;
            overlay = OverlayTexture.NO_OVERLAY;
            light = LightTexture.FULL_BRIGHT;
            nx = nz = 0;
            ny = 1;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Packs ARGB into one int with alpha in the top byte; write unpacks it in the same
            // layout.
            color = alpha << 24 | red << 16 | green << 8 | blue;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            // Packed like light: u in the low 16 bits, v above.
            overlay = u & 0xFFFF | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            light = u & 0xFFFF | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            nx = x;
            ny = y;
            nz = z;
            return this;
        }
    }
}
