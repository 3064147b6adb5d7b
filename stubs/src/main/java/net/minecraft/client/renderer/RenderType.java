// Stand-in for the host class net.minecraft.client.renderer.RenderType (not served by any registry): a vertex format, mode and composite state; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final RenderType CUTOUT = entity("cutout", DefaultVertexFormat.BLOCK, null);
    private static final RenderType TRANSLUCENT = entity("translucent", DefaultVertexFormat.BLOCK, null), GUI = entity("gui", DefaultVertexFormat.POSITION_COLOR, null);
    private static final RenderType DEBUG_QUADS = entity("debug_quads", DefaultVertexFormat.POSITION_COLOR, null);
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format; this.mode = mode; this.bufferSize = bufferSize; this.sortOnUpload = sortOnUpload;
    }
    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }
    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }
    /**
     * Every type built here holds at most a texture shard, uses quads, has a buffer size of 1536
     * and never sorts on upload; the game's types add shader, transparency, lightmap and other
     * states, and its translucent ones sort on upload.
     */
    private static RenderType entity(String name, VertexFormat format, ResourceLocation texture) {
        CompositeState.Builder b = CompositeState.builder();
        if (texture != null) b.setTextureState(new TextureStateShard(texture, false, false));
        return create(name, format, VertexFormat.Mode.QUADS, 1536, b.createCompositeState(false));
    }
    public static RenderType cutout() { return CUTOUT; }
    public static RenderType translucent() { return TRANSLUCENT; }
    public static RenderType gui() { return GUI; }
    public static RenderType debugQuads() { return DEBUG_QUADS; }
    /**
     * Builds a new type on every call, whereas the game caches one per texture, so two calls with
     * one texture give the same object there but not here.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return entity("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return entity("entity_translucent", DefaultVertexFormat.NEW_ENTITY, texture); }
    public static RenderType entityTranslucentCull(ResourceLocation texture) { return entity("entity_translucent_cull", DefaultVertexFormat.NEW_ENTITY, texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return entity("entity_translucent_emissive", DefaultVertexFormat.NEW_ENTITY, texture); }
    public static RenderType eyes(ResourceLocation texture) { return entity("eyes", DefaultVertexFormat.NEW_ENTITY, texture); }
    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }
    public boolean sortOnUpload() { return sortOnUpload; }
    /**
     * Always false here; the game's outline types report true.
     */
    public boolean isOutline() { return false; }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> state.states.forEach(RenderStateShard::setupRenderState), () -> state.states.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }
    }

    public static final class CompositeState {
        private final EmptyTextureStateShard textureState;
        private final List<RenderStateShard> states;

        private CompositeState(EmptyTextureStateShard textureState, List<RenderStateShard> states) { this.textureState = textureState; this.states = states; }
        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private EmptyTextureStateShard texture = new EmptyTextureStateShard();
            private final List<RenderStateShard> states = new ArrayList<>();

            private Builder add(RenderStateShard shard) { states.add(shard); return this; }
            public Builder setTextureState(EmptyTextureStateShard shard) { texture = shard; return add(shard); }
            public Builder setShaderState(ShaderStateShard shard) { return add(shard); }
            public Builder setTransparencyState(RenderStateShard shard) { return add(shard); }
            public Builder setCullState(RenderStateShard shard) { return add(shard); }
            public Builder setDepthTestState(RenderStateShard shard) { return add(shard); }
            public Builder setWriteMaskState(RenderStateShard shard) { return add(shard); }
            public Builder setLightmapState(RenderStateShard shard) { return add(shard); }
            public Builder setOverlayState(RenderStateShard shard) { return add(shard); }
            public Builder setOutputState(OutputStateShard shard) { return add(shard); }
            public Builder setTexturingState(TexturingStateShard shard) { return add(shard); }
            /**
             * The outline flag is ignored.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(texture, List.copyOf(states)); }
        }
    }
}
