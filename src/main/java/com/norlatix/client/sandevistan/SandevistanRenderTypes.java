package com.norlatix.client.sandevistan;

import com.norlatix.Norlatix;
import com.norlatix.mixin.client.SandevistanCompositeAccessor;
import com.norlatix.mixin.client.SandevistanRenderTypeAccessor;
import com.norlatix.mixin.client.SandevistanTextureAccessor;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Extends RenderType so the protected shard constants such as NO_TRANSPARENCY, LIGHTMAP and
 * OVERLAY and the protected create factory can be reached; the private constructor blocks outside
 * instances.
 */
final class SandevistanRenderTypes extends RenderType {
    /**
     * When null, the setup hooks leave whatever framebuffer is bound.
     */
    private static RenderTarget target;
    /**
     * Identity maps compare keys by reference, so two distinct but equal render types get separate
     * wrappers.
     */
    private static final Map<RenderType, RenderType> LAYERS = new IdentityHashMap<>();
    private record PaletteLayer(RenderType source, int color) {}
    /**
     * Keyed by record equality, so each source and packed color pair builds its layer once.
     */
    private static final Map<PaletteLayer, RenderType> PALETTE_LAYERS = new HashMap<>();
    private static final Map<RenderType, RenderType> CACHED_PALETTES = new IdentityHashMap<>();
    private static final Map<RenderType, RenderType> CACHED_LIVE = new IdentityHashMap<>();
    /**
     * Keyed by packed color, so setPalette does the HSV math once per color rather than on every
     * draw.
     */
    private static final Map<Integer, SandevistanPalette> CACHED_COLORS = new HashMap<>();
    /**
     * Identity values written back by resetCached after a cached draw.
     */
    private static final Matrix4f IDENTITY_TRANSFORM = new Matrix4f();
    private static final Matrix3f IDENTITY_NORMAL = new Matrix3f();
    private static ShaderInstance paletteShader;
    private static ShaderInstance wirePaletteShader;
    private static ShaderInstance liveShader;

    private SandevistanRenderTypes() {
        super("unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {});
    }

    static void target(RenderTarget next) { target = next; }

    static void clear() {
        target = null;
        LAYERS.clear();
        PALETTE_LAYERS.clear();
        CACHED_PALETTES.clear();
        CACHED_LIVE.clear();
        CACHED_COLORS.clear();
    }

    /**
     * The fields are nulled first, so a failed load leaves them null; cached then returns null and
     * palette falls back to map. Each field is filled by its callback.
     */
    static void registerPaletteShaders(RegisterShadersEvent event) {
        paletteShader = null;
        liveShader = null;
        wirePaletteShader = null;
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("norlatix", "sandevistan_palette"),
                    DefaultVertexFormat.NEW_ENTITY), shader -> paletteShader = shader);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("norlatix", "sandevistan_palette_wire"),
                    DefaultVertexFormat.POSITION_COLOR), shader -> wirePaletteShader = shader);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("norlatix", "sandevistan_live"),
                    DefaultVertexFormat.NEW_ENTITY), shader -> liveShader = shader);
        } catch (IOException error) {
            // If a later constructor throws, shaders registered before it may still be set, so
            // each builder checks only the shader it uses.
            Norlatix.LOGGER.error("Cannot load Sandevistan palette shaders; retaining original afterimage textures", error);
        }
    }

    /**
     * Returns null for non-quad sources, live wire or live sorted sources, non-wire formats other
     * than BLOCK and NEW_ENTITY, or a missing shader. Historical layers are opaque, unculled and
     * use a palette shader; live layers are translucent, use liveShader and cull only BLOCK
     * sources. Example: a live, unsorted BLOCK quad type gets liveShader, CULL and the source's
     * texture.
     */
    static RenderType cached(RenderType source, boolean historical) {
        boolean wire = source.format() == DefaultVertexFormat.POSITION_COLOR;
        return source.mode() != VertexFormat.Mode.QUADS || wire && !historical || !historical && source.sortOnUpload()
                || !wire && source.format() != DefaultVertexFormat.BLOCK && source.format() != DefaultVertexFormat.NEW_ENTITY
                || (historical ? (wire ? wirePaletteShader : paletteShader) : liveShader) == null
                ? null
                : (historical ? CACHED_PALETTES : CACHED_LIVE).computeIfAbsent(source, original -> {
            // The supplier reads the static field at setup time, so a reloaded shader is picked up
            // by types already cached.
            var state = RenderType.CompositeState.builder()
                    .setShaderState(new net.minecraft.client.renderer.RenderStateShard.ShaderStateShard(
                            () -> historical ? (wire ? wirePaletteShader : paletteShader) : liveShader))
                    .setTransparencyState(historical ? NO_TRANSPARENCY : TRANSLUCENT_TRANSPARENCY)
                    .setCullState(!historical && source.format() == DefaultVertexFormat.BLOCK ? CULL : NO_CULL)
                    .setWriteMaskState(COLOR_DEPTH_WRITE);
            if (!wire) {
                state.setTextureState(new net.minecraft.client.renderer.RenderStateShard.TextureStateShard(
                        texture(source), false, false))
                        .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY);
            }
            // Non-wire output always uses NEW_ENTITY, even for BLOCK sources.
            return create("chrome_sandy_cached", wire ? DefaultVertexFormat.POSITION_COLOR : DefaultVertexFormat.NEW_ENTITY,
                    VertexFormat.Mode.QUADS, 1536, false, false, state.createCompositeState(false));
        });
    }

    /**
     * Expects cached to have returned non-null for the same source and mode; otherwise the chosen
     * shader can be null. The palette is only set for historical draws.
     */
    static ShaderInstance prepareCached(RenderType source, PoseStack.Pose pose, int color, boolean historical) {
        boolean wire = source.format() == DefaultVertexFormat.POSITION_COLOR;
        ShaderInstance shader = historical ? (wire ? wirePaletteShader : paletteShader) : liveShader;
        if (historical) {
            setPalette(shader, color);
        }
        shader.safeGetUniform("EchoTransform").set(pose.pose());
        if (!wire) {
            shader.safeGetUniform("EchoNormalMat").set(pose.normal());
            shader.safeGetUniform("BlockShading").set(source.format() == DefaultVertexFormat.BLOCK ? 1.0f : 0.0f);
            shader.safeGetUniform("EchoFullBright").set(historical ? 1.0f : 0.0f);
        }
        // The target is bound last, so the draw that follows lands in it.
        if (target != null) {
            target.bindWrite(false);
        }
        return shader;
    }

    /**
     * Undoes prepareCached so later users of the same shader, including palette layers, see
     * identity transforms and no full-bright. BlockShading is not reset.
     */
    static void resetCached(ShaderInstance shader) {
        shader.safeGetUniform("EchoTransform").set(IDENTITY_TRANSFORM);
        shader.safeGetUniform("EchoNormalMat").set(IDENTITY_NORMAL);
        shader.safeGetUniform("EchoFullBright").set(0.0f);
    }

    /**
     * Falls back to the block atlas when the source lacks the accessor or has no texture id.
     */
    private static ResourceLocation texture(RenderType source) {
        if (source instanceof SandevistanRenderTypeAccessor accessor) {
            SandevistanCompositeAccessor originalState = (SandevistanCompositeAccessor) (Object) accessor.chrome$state();
            return ((SandevistanTextureAccessor) originalState.chrome$texture()).chrome$id()
                    .orElse(TextureAtlas.LOCATION_BLOCKS);
        }
        return TextureAtlas.LOCATION_BLOCKS;
    }

    private static void setPalette(ShaderInstance shader, int color) {
        SandevistanPalette colors = CACHED_COLORS.computeIfAbsent(color, SandevistanPalette::forColor);
        setColor(shader, "PaletteShadow", colors.shadow());
        setColor(shader, "PaletteDark", colors.dark());
        setColor(shader, "PaletteMidtone", colors.midtone());
        setColor(shader, "PaletteHighlight", colors.highlight());
    }

    /**
     * Falls back to map when the source is not quads, the needed shader is missing, or a non-wire
     * source is neither BLOCK nor NEW_ENTITY. Unlike cached, sorted sources are accepted, and the
     * layer is always opaque and unculled.
     */
    static RenderType palette(RenderType source, int color) {
        boolean wire = source.format() == DefaultVertexFormat.POSITION_COLOR;
        if (source.mode() != VertexFormat.Mode.QUADS || (wire ? wirePaletteShader == null : paletteShader == null)
                || !wire && source.format() != DefaultVertexFormat.BLOCK && source.format() != DefaultVertexFormat.NEW_ENTITY) {
            return map(source);
        }
        return PALETTE_LAYERS.computeIfAbsent(new PaletteLayer(source, color), key -> {
            // Computed once when the layer is built and captured by the setup hook.
            SandevistanPalette colors = SandevistanPalette.forColor(key.color());
            var state = RenderType.CompositeState.builder()
                    .setShaderState(new net.minecraft.client.renderer.RenderStateShard.ShaderStateShard(
                            () -> wire ? wirePaletteShader : paletteShader))
                    .setTransparencyState(NO_TRANSPARENCY).setCullState(NO_CULL).setWriteMaskState(COLOR_DEPTH_WRITE);
            if (!wire) {
                ResourceLocation texture = TextureAtlas.LOCATION_BLOCKS;
                if (source instanceof SandevistanRenderTypeAccessor accessor) {
                    SandevistanCompositeAccessor originalState = (SandevistanCompositeAccessor) (Object) accessor.chrome$state();
                    texture = ((SandevistanTextureAccessor) originalState.chrome$texture()).chrome$id().orElse(texture);
                }
                state.setTextureState(new net.minecraft.client.renderer.RenderStateShard.TextureStateShard(
                        texture, false, false)).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY);
            }
            // The inner layer carries the shader, texture and blend state. The wrapper's setup
            // runs that state first, then writes uniforms so they are in place for the draw.
            // Example name for color 0xFF8800: "chrome_sandy_palette_<hash>_ff8800".
            RenderType layer = create("chrome_sandy_palette", wire
                            ? DefaultVertexFormat.POSITION_COLOR : DefaultVertexFormat.NEW_ENTITY,
                    VertexFormat.Mode.QUADS, 1536, false, false, state.createCompositeState(false));
            return new RenderType("chrome_sandy_palette_"
                    + Integer.toHexString(System.identityHashCode(source)) + "_" + Integer.toHexString(color),
                    layer.format(), layer.mode(), layer.bufferSize(), false, false,
                    () -> {
                        layer.setupRenderState();
                        ShaderInstance shader = wire ? wirePaletteShader : paletteShader;
                        // Clears any transform or full-bright left by a cached draw on the shared
                        // shader.
                        resetCached(shader);
                        setColor(shader, "PaletteShadow", colors.shadow());
                        setColor(shader, "PaletteDark", colors.dark());
                        setColor(shader, "PaletteMidtone", colors.midtone());
                        setColor(shader, "PaletteHighlight", colors.highlight());
                        if (!wire) {
                            shader.safeGetUniform("BlockShading")
                                    .set(source.format() == DefaultVertexFormat.BLOCK ? 1.0f : 0.0f);
                        }
                        if (target != null) target.bindWrite(false);
                    },
                    () -> {
                        layer.clearRenderState();
                        // Draws after this go back to the main framebuffer.
                        Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
                    }) {};
        });
    }

    /**
     * Alpha bits are ignored. Example: 0x80FF4000 gives 1.0, 64/255 ≈ 0.25 and 0.0.
     */
    private static void setColor(ShaderInstance shader, String name, int color) {
        shader.safeGetUniform(name).set(((color >> 16) & 0xFF) / 255.0F,
                ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F);
    }

    /**
     * BLOCK sources are swapped for the translucent type, and textured, non-outline NEW_ENTITY
     * sources for entityTranslucent with the same texture; any other source is wrapped as is. The
     * wrapper only adds target binding around the chosen type's own state.
     */
    static RenderType map(RenderType source) {
        return LAYERS.computeIfAbsent(source, rendered -> {
            RenderType layer = source;
            if (source.format() == DefaultVertexFormat.BLOCK) {
                layer = RenderType.translucent();
            }
            if (source instanceof SandevistanRenderTypeAccessor accessor
                    && source.format() == DefaultVertexFormat.NEW_ENTITY
                    && !source.isOutline()) {
                SandevistanCompositeAccessor state = (SandevistanCompositeAccessor) (Object) accessor.chrome$state();
                Optional<ResourceLocation> texture = ((SandevistanTextureAccessor) state.chrome$texture()).chrome$id();
                if (texture.isPresent()) {
                    layer = RenderType.entityTranslucent(texture.get());
                }
            }
            final RenderType original = layer;
            // sortOnUpload is copied from the chosen type; crumbling is always off.
            return new RenderType("chrome_sandy_echo_"
                    + Integer.toHexString(System.identityHashCode(source)), original.format(), original.mode(),
                    original.bufferSize(), false, original.sortOnUpload(), () -> {
                original.setupRenderState();
                if (target != null) target.bindWrite(false);
            }, () -> {
                original.clearRenderState();
                Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
            }) {};
        });
    }

    public record SandevistanPalette(int shadow, int dark, int midtone, int highlight) {
        /**
         * Takes only the hue of the input and rebuilds four tones with fixed saturation and value,
         * lifting the value from 0.18 to 1.0. Grey and black have delta 0 and get hue 0. Example:
         * 0xFF0000 gives hue 0, so shadow uses 0.015 and highlight uses −0.035.
         */
        public static SandevistanPalette forColor(int color) {
            float red = ((color >> 16) & 0xFF) / 255.0F;
            float green = ((color >> 8) & 0xFF) / 255.0F;
            float blue = (color & 0xFF) / 255.0F;
            float max = Math.max(red, Math.max(green, blue));
            float min = Math.min(red, Math.min(green, blue));
            float delta = max - min;
            // The red branch yields a negative hue when blue exceeds green; hsv wraps it back into
            // range.
            float hue = delta == 0.0F ? 0.0F : max == red ? ((green - blue) / delta) / 6.0F
                    : max == green ? ((blue - red) / delta + 2.0F) / 6.0F
                    : ((red - green) / delta + 4.0F) / 6.0F;
            return new SandevistanPalette(hsv(hue + 0.015f, 0.85f, 0.18f), hsv(hue, 0.92f, 0.42f),
                    hsv(hue, 0.88f, 0.82f), hsv(hue - 0.035f, 0.55f, 1.0f));
        }

        private static int hsv(float hue, float saturation, float value) {
            // Subtracting the floor wraps the hue into [0, 1). Example: −0.035 becomes 0.965.
            return Mth.hsvToRgb(hue - (float) Math.floor(hue), saturation, value);
        }
    }
}
