// Stand-in for the host class net.minecraft.client.renderer.RenderStateShard (not served by any registry): named render state pieces that run their setup and clear actions.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState, clearState;

    public static final RenderStateShard NO_TRANSPARENCY = flag("no_transparency"), TRANSLUCENT_TRANSPARENCY = flag("translucent_transparency");
    public static final RenderStateShard GLINT_TRANSPARENCY = flag("glint_transparency"), LIGHTNING_TRANSPARENCY = flag("lightning_transparency");
    public static final RenderStateShard COLOR_WRITE = flag("color_write"), COLOR_DEPTH_WRITE = flag("color_depth_write");
    public static final RenderStateShard CULL = flag("cull"), NO_CULL = flag("no_cull");
    public static final RenderStateShard EQUAL_DEPTH_TEST = flag("equal_depth_test"), LEQUAL_DEPTH_TEST = flag("lequal_depth_test");
    public static final RenderStateShard LIGHTMAP = flag("lightmap"), OVERLAY = flag("overlay");
    public static final ShaderStateShard RENDERTYPE_GLINT_SHADER = new ShaderStateShard(() -> null);
    public static final ShaderStateShard RENDERTYPE_LIGHTNING_SHADER = new ShaderStateShard(() -> null);
    public static final ShaderStateShard RENDERTYPE_OUTLINE_SHADER = new ShaderStateShard(() -> null);

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) { this.name = name; this.setupState = setupState; this.clearState = clearState; }
    /**
     * Setup and clear do nothing here; the game's shards of these names set blending, culling,
     * depth and write state.
     */
    private static RenderStateShard flag(String name) { return new RenderStateShard(name, () -> {}, () -> {}) {}; }
    public static void setupGlintTexturing(float scale) {}
    public void setupRenderState() { setupState.run(); }
    public void clearRenderState() { clearState.run(); }
    @Override public String toString() { return name; }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() { super("no_texture", () -> {}, () -> {}); }
        protected Optional<ResourceLocation> cutoutTexture() { return Optional.empty(); }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        /**
         * Ignores blur and mipmap and binds nothing on setup, unlike the game's shard.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { this.texture = texture; }
        @Override protected Optional<ResourceLocation> cutoutTexture() { return Optional.of(texture); }
    }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * Ignores the supplier; the game's shard makes it the active shader on setup.
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader", () -> {}, () -> {}); }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); }
    }

    public static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); }
    }
}
