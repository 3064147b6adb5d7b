/*
 * Checks that ContraptionMesh.Builder records what renderers draw, grouped by render type. It also
 * checks that the built mesh redraws those vertices transformed, tinted and with light chosen by
 * the draw call. Recording turns each vertex written into it into one text line per render type,
 * so the tests compare whole vertices as strings. mesh builds the same small mesh fresh for each
 * use.
 */
package com.norlatix.client.sandevistan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class ContraptionMeshTest {

    /**
     * A block layer and an entity layer, drawn into by mesh in that order.
     */
    private static final RenderType BLOCKS = RenderType.cutout(),
            SKIN = RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("norlatix", "textures/entity/mesh_test.png"));

    /** A buffer source that keeps each vertex drawn into it as "x y z | r g b a | u v | overlay light | nx ny nz", per render type. */
    private static final class Recording extends MultiBufferSource.BufferSource {
        /**
         * Insertion order keeps render types in the order getBuffer first saw them, which all()
         * then follows.
         */
        final Map<RenderType, List<StringBuilder>> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<StringBuilder> out = drawn.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                VertexConsumer put(String s) { out.getLast().append(s); return this; }
                // addVertex starts a new line and every later call appends to the last line, so a
                // vertex's calls must follow its addVertex. Positions are rounded to whole
                // numbers.
                public VertexConsumer addVertex(float x, float y, float z) { out.add(new StringBuilder()); return put(Math.round(x) + " " + Math.round(y) + " " + Math.round(z)); }
                public VertexConsumer setColor(int r, int g, int b, int a) { return put(" | " + r + " " + g + " " + b + " " + a); }
                public VertexConsumer setUv(float u, float v) { return put(" | " + u + " " + v); }
                // Overlay is recorded packed as u | v << 16, in decimal.
                public VertexConsumer setUv1(int u, int v) { return put(" | " + (u | v << 16)); }
                // Light is packed the same way but written in hex, so 0x00A000B0 reads a000b0.
                public VertexConsumer setUv2(int u, int v) { return put(" " + Integer.toHexString(u | v << 16)); }
                public VertexConsumer setNormal(float x, float y, float z) { return put(" | " + Math.round(x) + " " + Math.round(y) + " " + Math.round(z)); }
            };
        }

        List<String> all() {
            return drawn.values().stream().flatMap(List::stream).map(StringBuilder::toString).toList();
        }
    }

    /** Two block vertices and one skin vertex, as renderers draw them, and a layer asked for but never drawn into. */
    private static ContraptionMesh mesh() {
        var builder = new ContraptionMesh.Builder();
        VertexConsumer blocks = builder.getBuffer(BLOCKS);
        blocks.addVertex(3, 4, 0, 0xFF804020, 0.25f, 0.5f, OverlayTexture.NO_OVERLAY, 0x00A000B0, 0, 0, 1);
        // Set piecewise with only position and colour, so the rest takes the builder's defaults.
        builder.getBuffer(SKIN).addVertex(1, 0, 0).setColor(0x80FFFFFF);
        blocks.addVertex(-1, 2, 2, 0xFFFFFFFF, 1, 1, 0x000A0003, 0x00F000F0, 1, 0, 0);
        // Requested but never drawn into, so it must not become a batch.
        builder.getBuffer(RenderType.translucent());
        return builder.build();
    }

    @Test
    void builderKeepsWhatIsDrawnPerRenderType() {
        ContraptionMesh mesh = mesh();
        // Only layers that received vertices become batches, in first-use order, so translucent is
        // absent.
        assertEquals(List.of(BLOCKS, SKIN), mesh.batches().stream().map(ContraptionMesh.Batch::layer).toList());
        assertEquals(3, mesh.vertexCount());
        assertEquals(List.of(new ContraptionMesh.Vertex(3, 4, 0, 0xFF804020, 0.25f, 0.5f, OverlayTexture.NO_OVERLAY, 0x00A000B0, 0, 0, 1),
                new ContraptionMesh.Vertex(-1, 2, 2, 0xFFFFFFFF, 1, 1, 0x000A0003, 0x00F000F0, 1, 0, 0)), mesh.batches().get(0).vertices());
        // What a renderer leaves unset: no uv, no overlay, full light, facing up.
        assertEquals(List.of(new ContraptionMesh.Vertex(1, 0, 0, 0x80FFFFFF, 0, 0, OverlayTexture.NO_OVERLAY, 0xF000F0, 0, 1, 0)),
                mesh.batches().get(1).vertices());
        // The largest distance from the origin: (3,4,0) is 5 away, (-1,2,2) is 3 away and (1,0,0)
        // is 1 away.
        assertEquals(5, mesh.radius(), 1e-9);
    }

    @Test
    void drawWritesTheMeshTintedIntoTheGivenBuffers() {
        PoseStack stack = new PoseStack();
        // Translate then rotate, so each point is rotated 90 degrees about y first and then
        // shifted 10 along x: (3,4,0) becomes (0,4,-3) and then (10,4,-3).
        stack.translate(10, 0, 0);
        stack.mulPose(Axis.YP.rotationDegrees(90));
        Recording echo = new Recording();
        // Tint 0xFF8000 multiplies r, g and b by 1, 0.5 and 0. Alpha 0.5 turns 255 into 128 and
        // the skin vertex's 128 into 64. false keeps each vertex's recorded light.
        mesh().draw(stack.last(), echo, 0xFF8000, 0.5f, false);
        // Only the two layers the mesh holds are asked for.
        assertEquals(2, echo.drawn.size());
        // Turned a quarter about y and moved 10 along x; colours times (1, 0.5, 0) and alpha halved; recorded light kept.
        assertEquals(List.of("10 4 -3 | 128 32 0 128 | 0.25 0.5 | " + OverlayTexture.NO_OVERLAY + " a000b0 | 1 0 0",
                "12 2 1 | 255 128 0 128 | 1.0 1.0 | " + 0x000A0003 + " f000f0 | 0 0 -1",
                "10 0 -1 | 255 128 0 64 | 0.0 0.0 | " + OverlayTexture.NO_OVERLAY + " f000f0 | 0 1 0"), echo.all());

        Recording palette = new Recording();
        mesh().drawPalette(stack.last(), palette, 0x00FFAA);
        // The palette draw leaves the first vertex's own colour 128 64 32, makes it opaque, and
        // gives it full light f000f0 in place of its recorded a000b0.
        assertEquals("10 4 -3 | 128 64 32 255 | 0.25 0.5 | " + OverlayTexture.NO_OVERLAY + " f000f0 | 1 0 0", palette.all().getFirst());
    }
}
