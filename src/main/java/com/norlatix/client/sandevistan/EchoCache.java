/*
 * Keeps uploaded GPU vertex buffers for afterimage meshes across frames, so each mesh batch is
 * built and uploaded once and then redrawn from video memory. A frame runs beginFrame, then keep
 * or draw for every mesh still shown, then endFrame. draw maps each batch to a cached render type:
 * batches without one go through the immediate fallback buffer, the rest get a VertexBuffer
 * uploaded on first use and drawn with a prepared shader. The nested cache keys entries by object
 * identity, frees entries not kept in the current frame, and evicts the least recently used older
 * entries while the byte estimate exceeds the budget.
 */
package com.norlatix.client.sandevistan;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.ToLongFunction;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

/**
 * Client-only cache of uploaded vertex buffers for contraption afterimages.
 * It bounds only reconstructible meshes/VBOs.
 */
final class EchoCache {
    /**
     * The source layer is the batch's own layer before mapping; draw finds an existing upload by
     * comparing it by reference.
     */
    private record GpuBatch(RenderType source, VertexBuffer buffer) {
    }

    /**
     * 64 shifted left by 20 is 67,108,864 bytes (64 MiB), compared against the summed
     * Uploaded.bytes estimates.
     */
    private static final long MEMORY_BUDGET = 64L << 20;
    private static final EchoResourceCache<ContraptionMesh, Uploaded> CACHE =
        new EchoResourceCache<>(MEMORY_BUDGET, u -> u.bytes, Uploaded::close);

    private static final class Uploaded implements AutoCloseable {
        final List<GpuBatch> batches = new ArrayList<>();
        /**
         * Sum of vertex count times vertex size over the uploaded batches, not the builder
         * capacity, which is padded to at least 256 bytes.
         */
        long bytes;

        @Override
        public void close() {
            // Runs as the cache's dispose callback when an entry is dropped or cleared, releasing
            // every VBO of the mesh.
            batches.forEach(b -> b.buffer().close());
        }
    }

    static void beginFrame() {
        CACHE.beginFrame();
    }

    static void keep(ContraptionMesh mesh) {
        CACHE.retain(mesh);
    }

    static void clear() {
        CACHE.clear();
    }

    static void endFrame() {
        CACHE.endFrame();
    }

    static void draw(
        ContraptionMesh mesh,
        PoseStack.Pose pose,
        MultiBufferSource.BufferSource fallback,
        int color,
        boolean historical
    ) {
        // The mesh is retained even when it has no vertices, but an empty mesh never gets an entry
        // because acquire comes after this check.
        keep(mesh);
        if (mesh.vertexCount() == 0) return;
        Uploaded uploaded = CACHE.acquire(mesh, Uploaded::new);
        for (var batch : mesh.batches()) {
            RenderType layer =
                SandevistanRenderTypes.cached(batch.layer(), historical);
            // A null type means this batch has no cached form, so it is wrapped as a one-batch
            // mesh with the same radius and drawn through the immediate fallback path instead.
            if (layer == null) {
                ContraptionMesh remaining =
                    new ContraptionMesh(List.of(batch), mesh.radius());
                if (historical)
                    remaining.drawPalette(pose, fallback, color);
                else
                    remaining.draw(pose, fallback, color, 1f, false);
                continue;
            }
            // Linear search by layer reference; on a miss the batch is built and uploaded below,
            // and later draws of this mesh reuse the result.
            GpuBatch gpu = uploaded.batches.stream()
                .filter(b -> b.source() == batch.layer()).findFirst()
                .orElse(null);
            if (gpu == null) {
                VertexBuffer vbo =
                    new VertexBuffer(VertexBuffer.Usage.STATIC);
                // Capacity is the exact vertex bytes with a floor of 256; for example 10 vertices
                // of 36 bytes ask for 360.
                try (var storage = new ByteBufferBuilder(Math.max(
                    256,
                    batch.vertices().size()
                        * layer.format().getVertexSize()
                ))) {
                    BufferBuilder builder = new BufferBuilder(
                        storage,
                        layer.mode(),
                        layer.format()
                    );
                    for (var v : batch.vertices()) {
                        builder.addVertex(v.x(), v.y(), v.z())
                            .setColor(v.color());
                        // POSITION_COLOR layouts carry only position and color, so only other
                        // formats receive UV, overlay, light and normal.
                        if (layer.format()
                            != DefaultVertexFormat.POSITION_COLOR)
                            builder.setUv(v.u(), v.v())
                                .setOverlay(v.overlay())
                                .setLight(v.light())
                                .setNormal(v.nx(), v.ny(), v.nz());
                    }
                    MeshData data = builder.build();
                    // With no mesh data the VBO is closed and the batch skipped without being
                    // recorded, so a later draw tries again; the finally block still unbinds.
                    if (data == null) {
                        vbo.close();
                        continue;
                    }
                    vbo.bind();
                    vbo.upload(data);
                } catch (RuntimeException | Error failure) {
                    vbo.close();
                    throw failure;
                } finally {
                    VertexBuffer.unbind();
                }
                gpu = new GpuBatch(batch.layer(), vbo);
                uploaded.batches.add(gpu);
                // The long cast keeps the product from overflowing int for very large batches.
                uploaded.bytes +=
                    (long) batch.vertices().size()
                        * layer.format().getVertexSize();
            }
            // Pending fallback geometry is flushed first so it is drawn under its own state, not
            // the state set up next.
            fallback.endBatch();
            layer.setupRenderState();
            ShaderInstance shader = SandevistanRenderTypes.prepareCached(
                batch.layer(), pose, color, historical
            );
            // The finally block unbinds, resets the shader and clears render state even if drawing
            // throws, so the next batch starts clean.
            try {
                gpu.buffer().bind();
                gpu.buffer().drawWithShader(
                    RenderSystem.getModelViewMatrix(),
                    RenderSystem.getProjectionMatrix(),
                    shader
                );
            } finally {
                VertexBuffer.unbind();
                SandevistanRenderTypes.resetCached(shader);
                layer.clearRenderState();
            }
        }
    }

    /**
     * Client-only store for reconstructible data, keyed by object identity.
     * Call {@link #beginFrame()} before scheduling work in a frame and
     * {@link #endFrame()} afterwards; entries not requested or kept during the
     * frame are disposed, and while over budget the least recently used
     * entries from earlier frames are evicted.
     */
    static final class EchoResourceCache<K, V> {
        /**
         * used holds the frame number of the last acquire, which is what eviction orders on.
         */
        private static final class Entry<V> {
            final V value;
            long used;

            Entry(V value) {
                this.value = value;
            }
        }

        private final long budget;
        private final ToLongFunction<V> size;
        private final Consumer<V> dispose;
        /**
         * Identity keys mean two equal but distinct meshes get separate entries.
         */
        private final Map<K, Entry<V>> entries = new IdentityHashMap<>();
        private final Set<K> retained =
            Collections.newSetFromMap(new IdentityHashMap<>());
        /**
         * Starts at 0; the first beginFrame makes it 1, so entries acquired in the current frame
         * have used equal to frame.
         */
        private long frame;

        EchoResourceCache(
            long budget,
            ToLongFunction<V> size,
            Consumer<V> dispose
        ) {
            this.budget = budget;
            this.size = size;
            this.dispose = dispose;
        }

        void beginFrame() {
            frame++;
            retained.clear();
        }

        void retain(K key) {
            retained.add(key);
        }

        /**
         * The factory runs only when the key has no entry; every call retains the key and stamps
         * the current frame.
         */
        V acquire(K key, Supplier<V> factory) {
            retain(key);
            Entry<V> entry =
                entries.computeIfAbsent(key, ignored ->
                    new Entry<>(factory.get())
                );
            entry.used = frame;
            return entry.value;
        }

        /**
         * Recomputed by summing every value's size on each call.
         */
        long bytes() {
            return entries.values().stream().mapToLong(e -> size.applyAsLong(e.value)).sum();
        }

        void endFrame() {
            Iterator<Map.Entry<K, Entry<V>>> iterator = entries.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<K, Entry<V>> entry = iterator.next();
                // Phase one disposes every entry whose key was neither retained nor acquired since
                // beginFrame.
                if (!retained.contains(entry.getKey())) {
                    dispose.accept(entry.getValue().value);
                    iterator.remove();
                }
            }
            // Phase two evicts the smallest used among entries not acquired this frame. Example at
            // frame 9 with a 64 MiB budget: entries of 40 MiB (used 7) and 30 MiB (used 9) total
            // 70, so the frame-7 entry goes. A single entry is never evicted.
            while (bytes() > budget && entries.size() > 1) {
                Map.Entry<K, Entry<V>> oldest =
                    entries.entrySet().stream()
                        .filter(e -> e.getValue().used < frame)
                        .min(Comparator.comparingLong(e -> e.getValue().used))
                        .orElse(null);
                // Every remaining entry was acquired this frame, so the cache stays over budget
                // rather than freeing anything in use.
                if (oldest == null) break;
                dispose.accept(oldest.getValue().value);
                entries.remove(oldest.getKey());
            }
        }

        /**
         * Disposes everything and resets the frame counter, leaving the cache as newly built.
         */
        void clear() {
            entries.values().forEach(e -> dispose.accept(e.value));
            entries.clear();
            retained.clear();
            frame = 0L;
        }
    }
}
