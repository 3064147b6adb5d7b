/*
 * Draws scan vision once per frame at the end of level rendering. Entities that pass revealed()
 * and are not veiled, plus the device and trap block positions, are rendered again through
 * remapped render types into off-screen targets. A full-screen pass then blends those targets over
 * the main target. Each entity is drawn twice: flat red into the mask target, and with its own
 * texture into the look target. Blocks go only into the mask, in green for devices and blue for
 * traps. render() also collects chevron screen positions, which the HUD listener draws later in
 * the same frame from the shared static list.
 */
package com.norlatix.client.netrunning;

import com.norlatix.Norlatix;
import com.norlatix.client.cyberware.KiroshiHighlights;
import com.norlatix.mixin.client.SandevistanCompositeAccessor;
import com.norlatix.mixin.client.SandevistanRenderTypeAccessor;
import com.norlatix.mixin.client.SandevistanTextureAccessor;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

// Scan vision: revealed entities, devices and traps show through walls. Their models are re-rendered
// into off-screen mask and look targets, then composited over the main target by the scan_reveal
// shader using the scene depth.
public final class ScanVision extends RenderType {
    /**
     * Colors are ARGB ints with full alpha; Tint passes them to setColor(int), which splits them
     * into channels.
     */
    private static final int ENEMY = 0xFFFF0000;
    private static final int DEVICE = 0xFF00FF00;
    private static final int TRAP = 0xFF0000FF;
    private static final int CHEVRON = 0xFFEE2A2E;
    // Chevron markers: height above the entity and distance-based scale limits.
    private static final double CHEVRON_LIFT = 0.45;
    private static final float CHEVRON_NEAR = 1.0F;
    private static final float CHEVRON_FAR = 0.6F;
    /**
     * The HUD scale is clamp(4 / sqrt(depth), 0.6, 1.0). A depth of 4 gives 2, clamped to 1.0; 25
     * gives 0.8; 64 gives 0.5, clamped to 0.6.
     */
    private static final float CHEVRON_FALLOFF = 4.0F;
    // Remapped render types, one per texture; cleared on logout.
    private static final Map<ResourceLocation, RenderType> MASKS = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> LOOKS = new HashMap<>();
    // Chevron screen positions gathered in render() and drawn in the HUD pass.
    private static final List<PingMarkers.ScreenPos> CHEVRONS = new ArrayList<>();
    // Backs the mask and look buffers.
    private static final MultiBufferSource.BufferSource BUFFERS =
            MultiBufferSource.immediate(new ByteBufferBuilder(1536));
    // Redirect a flush into the mask or look target and bind the main target again afterwards.
    private static final RenderStateShard.OutputStateShard MASK_TARGET = new RenderStateShard.OutputStateShard(
            "norlatix_scan_mask",
            () -> ScanVision.mask.bindWrite(false),
            () -> Minecraft.getInstance().getMainRenderTarget().bindWrite(false));
    /**
     * Setup binds with bindWrite(false), which leaves the viewport as it is; that works because
     * fit() keeps every target the same size as the main one.
     */
    private static final RenderStateShard.OutputStateShard LOOK_TARGET = new RenderStateShard.OutputStateShard(
            "norlatix_scan_look",
            () -> ScanVision.look.bindWrite(false),
            () -> Minecraft.getInstance().getMainRenderTarget().bindWrite(false));
    // Discards geometry whose render type cannot be remapped.
    private static final VertexConsumer SKIP = new VertexConsumer() {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    };
    // Textured, vertex-colored shader state for the look pass.
    private static final RenderStateShard.ShaderStateShard TEXTURED_SHADER =
            new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexColorShader);

    /**
     * Created lazily by fit() on the first frame that has something to reveal, then resized to
     * follow the main target.
     */
    private static TextureTarget mask;
    private static TextureTarget look;
    private static TextureTarget scene;
    private static ShaderInstance shader;

    // Forwards position and UV only. With own set, the model's own colors pass through; otherwise
    // every vertex gets the fixed color and the model's colors are dropped.
    private record Tint(VertexConsumer delegate, int color, boolean own) implements VertexConsumer {
        /**
         * The color must be set after addVertex, because addVertex starts a new vertex; later
         * setColor calls from the model are ignored when own is false.
         */
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            if (!own) {
                delegate.setColor(this.color);
            }
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            if (this.own) {
                delegate.setColor(r, g, b, a);
            }
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        /**
         * Overlay, lightmap and normal are dropped because the remapped types use
         * POSITION_TEX_COLOR, which has none of these elements.
         */
        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }

    /**
     * Extending RenderType lets remap() use the protected shard constants, TextureStateShard and
     * create() directly; this constructor is not called in the code shown.
     */
    private ScanVision() {
        super("unused", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 256, false, false,
                () -> {
                }, () -> {
                });
    }

    /**
     * Shader registration is a mod-bus event; level rendering, HUD drawing and logout are game-bus
     * events.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ScanVision::shaders);
        NeoForge.EVENT_BUS.addListener(ScanVision::render);
        // Chevrons are drawn in the HUD pass.
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> chevrons(event.getGuiGraphics()));
        // The cached render types and markers are dropped so that nothing from the previous
        // session is reused.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            MASKS.clear();
            LOOKS.clear();
            CHEVRONS.clear();
        });
    }

    // Entities shown by scan vision: Kiroshi highlights, netrunning highlights and the scan target.
    public static boolean revealed(Entity entity) {
        return KiroshiHighlights.highlighted(entity) || NetrunningClient.highlighted(entity)
                || ScanMode.target() == entity;
    }

    private static void shaders(RegisterShadersEvent event) {
        // Cleared first so that, if loading throws, shader stays null and render() does nothing
        // until a later reload succeeds.
        shader = null;
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("norlatix", "scan_reveal"),
                    DefaultVertexFormat.POSITION_TEX), loaded -> shader = loaded);
        } catch (IOException e) {
            Norlatix.LOGGER.error("Cannot load the scan view shader", e);
        }
    }

    private static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        // Cleared before any early return, so the HUD never draws markers from an earlier frame.
        CHEVRONS.clear();
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || shader == null) {
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        final List<Entity> entities = new ArrayList<>();
        for (Entity entity : level.entitiesForRendering()) {
            // The local player is left out unless TakeControlClient.viewing reports true for them;
            // veiled entities are left out even when revealed.
            if (entity == mc.player && !TakeControlClient.viewing(mc.player)
                    || NetrunningClient.veiled(entity) || !revealed(entity)) {
                continue;
            }
            entities.add(entity);
            // Chevron position above the entity's head.
            CHEVRONS.add(PingMarkers.worldToScreen(
                    entity.getPosition(partialTick).add(0, entity.getBbHeight() + CHEVRON_LIFT, 0),
                    event.getModelViewMatrix(), event.getProjectionMatrix(), camera));
        }
        Set<BlockPos> devices =
                KiroshiHighlights.devices();
        Set<BlockPos> traps =
                KiroshiHighlights.traps();
        // Chevrons are gathered only for entities, so returning here never leaves stray markers.
        if (entities.isEmpty() && devices.isEmpty() && traps.isEmpty()) {
            return;
        }
        // The current clear color and depth-write flag are read straight from GL so they can be
        // put back after the targets are cleared and the composite has run.
        float[] clearColor = new float[4];
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, clearColor);
        boolean depthWrites = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        // Bring RenderSystem's cached depth mask in line with GL and turn depth writes on.
        if (!depthWrites) {
            RenderSystem.depthMask(false);
            RenderSystem.depthMask(true);
        }
        // The mask/look render types and the composite change the shader and textures, so remember
        // and restore them.
        ShaderInstance shaderBefore = RenderSystem.getShader();
        // Four slots, matching the four samplers that composite() binds.
        final int[] texturesBefore = {
                RenderSystem.getShaderTexture(0), RenderSystem.getShaderTexture(1),
                RenderSystem.getShaderTexture(2), RenderSystem.getShaderTexture(3)
        };

        RenderTarget main = mc.getMainRenderTarget();
        // Each target has a depth buffer, so the models drawn into mask and look are depth-tested
        // against each other with LEQUAL.
        mask = fit(mask, main);
        look = fit(look, main);
        scene = fit(scene, main);
        mask.setClearColor(0, 0, 0, 0);
        mask.clear(Minecraft.ON_OSX);
        look.setClearColor(0, 0, 0, 0);
        look.clear(Minecraft.ON_OSX);
        // TextureTarget.clear sets the GL clear color to the target's own value, so the saved
        // color is restored here.
        RenderSystem.clearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);

        // Keep a copy of the scene depth for the composite, then draw the models with the level's
        // projection and model-view matrices, positioned relative to the camera.
        scene.copyDepthFrom(main);
        // bindWrite(true) also sets the viewport to the main target's size, after copyDepthFrom
        // has changed the framebuffer bindings.
        main.bindWrite(true);
        RenderSystem.backupProjectionMatrix();
        // The level's own projection is used so the off-screen models line up pixel for pixel with
        // the scene depth copied above.
        RenderSystem.setProjectionMatrix(event.getProjectionMatrix(), VertexSorting.DISTANCE_TO_ORIGIN);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.set(event.getModelViewMatrix());
        RenderSystem.applyModelViewMatrix();
        PoseStack pose = new PoseStack();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // No shadows in the mask or look targets.
        dispatcher.setRenderShadow(false);
        for (Entity entity : entities) {
            Vec3 pos = entity.getPosition(partialTick);
            // Two passes: the flat-colored mask, then the textured look.
            for (MultiBufferSource masking : List.of(tinted(ENEMY), textured())) {
                // Each getBuffer call wraps a fresh Tint around the shared BUFFERS. Because that
                // source has no fixed buffers, asking for a different type flushes the previous
                // one into its target.
                dispatcher.render(entity, pos.x - camera.x, pos.y - camera.y, pos.z - camera.z,
                        Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), partialTick, pose, masking, LightTexture.FULL_BRIGHT);
            }
        }
        // Turned back on unconditionally after the entity loop.
        dispatcher.setRenderShadow(true);
        blocks(pose, level, devices, camera, partialTick, DEVICE);
        blocks(pose, level, traps, camera, partialTick, TRAP);
        // Flushes the last open batch, drawing whatever block or entity geometry has not yet been
        // written to its target.
        BUFFERS.endBatch();
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
        // The output shards bind the main target with bindWrite(false), so it is bound again here
        // with the viewport before the composite.
        main.bindWrite(true);
        // Passes the near and far values the shader uses to read depth; the far value comes from
        // the game renderer each frame.
        shader.safeGetUniform("DepthRange").set(0.05F, mc.gameRenderer.getDepthFar());
        composite(scene.getDepthTextureId());
        // Restores the depth-write flag read from GL at the start, after composite() turned writes
        // off.
        RenderSystem.depthMask(depthWrites);
        RenderSystem.setShader(() -> shaderBefore);
        for (int slot = 0; slot < texturesBefore.length; slot++) {
            RenderSystem.setShaderTexture(slot, texturesBefore[slot]);
        }
    }

    /**
     * Returns a target matching main's width and height, creating one on first use and resizing it
     * only when the window size differs.
     */
    private static TextureTarget fit(TextureTarget target, RenderTarget main) {
        if (target == null) {
            return new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
        }
        if (target.width != main.width || target.height != main.height) {
            target.resize(main.width, main.height, Minecraft.ON_OSX);
        }
        return target;
    }

    // Renders the block model and block entity at each position into the mask in the given color.
    private static void blocks(PoseStack pose, ClientLevel level, Set<BlockPos> positions,
            Vec3 camera, float partialTick, int color) {
        // Entities go through both passes, but blocks are drawn only into the mask, so the look
        // target has no block texture.
        Minecraft mc = Minecraft.getInstance();
        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            pose.pushPose();
            // The camera offset is applied before onShip so that whatever transform onShip pushes
            // is applied between the camera offset and the block offset.
            pose.translate(-camera.x, -camera.y, -camera.z);
            KiroshiHighlights.onShip(pose, level, pos, partialTick);
            pose.translate(pos.getX(), pos.getY(), pos.getZ());
            // Only MODEL shapes have a baked model to render; a block with another shape can still
            // be drawn through its block entity renderer below.
            if (state.getRenderShape() == RenderShape.MODEL) {
                mc.getBlockRenderer().renderSingleBlock(state, pose, tinted(color), LightTexture.FULL_BRIGHT,
                        OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            }
            // A block entity with no registered renderer contributes nothing.
            BlockEntityRenderer<BlockEntity> renderer = blockEntity == null ? null
                    : mc.getBlockEntityRenderDispatcher().getRenderer(blockEntity);
            if (renderer != null) {
                renderer.render(blockEntity, partialTick, pose, tinted(color), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            }
            pose.popPose();
        }
    }

    private static MultiBufferSource tinted(int color) {
        return type -> {
            RenderType masked = remap(type, MASKS, RENDERTYPE_OUTLINE_SHADER, MASK_TARGET);
            // Render types that remap() rejects go to SKIP, so their geometry never reaches any
            // target.
            return masked == null ? SKIP : new Tint(BUFFERS.getBuffer(masked), color, false);
        };
    }

    // Full-color pass: keeps each model's texture and vertex colors, drawn into the look target.
    private static MultiBufferSource textured() {
        return type -> {
            RenderType looked = remap(type, LOOKS, TEXTURED_SHADER, LOOK_TARGET);
            // Color 0 is never written here, because own is true and Tint forwards the model's own
            // colors instead.
            return looked == null ? SKIP : new Tint(BUFFERS.getBuffer(looked), 0, true);
        };
    }

    // Rebuilds a quad entity or block render type with the given shader, output target and the
    // original texture, cached per texture; null for geometry that cannot be remapped.
    private static RenderType remap(RenderType type, Map<ResourceLocation, RenderType> cache,
            RenderStateShard.ShaderStateShard program, RenderStateShard.OutputStateShard output) {
        // Only quad entity and block geometry is accepted, and only types that implement the
        // accessor expose their texture; anything else is rejected.
        if (type.mode() != VertexFormat.Mode.QUADS
                || (type.format() != DefaultVertexFormat.NEW_ENTITY
                        && type.format() != DefaultVertexFormat.BLOCK)
                || !(type instanceof SandevistanRenderTypeAccessor access)) {
            return null;
        }
        // The chrome$ accessors reach the composite state and texture shard of the original type
        // to get its texture id.
        SandevistanCompositeAccessor state = (SandevistanCompositeAccessor) (Object) access.chrome$state();
        // An empty texture id yields null. Each map holds one program and output per texture, so
        // mask and look types must keep to their own maps.
        return ((SandevistanTextureAccessor) state.chrome$texture()).chrome$id().map(texture ->
                cache.computeIfAbsent(texture, key -> create("norlatix_scan",
                    DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 1536, false, false,
                    RenderType.CompositeState.builder()
                            .setShaderState(program)
                            .setTextureState(new TextureStateShard(key, false, false))
                            .setCullState(NO_CULL)
                            .setDepthTestState(LEQUAL_DEPTH_TEST)
                            .setOutputState(output)
                            .createCompositeState(false)))).orElse(null);
    }

    // Full-screen quad that blends the mask and look targets over the main target, using the scene
    // depth; depth test and depth writes are off.
    private static void composite(int sceneDepth) {
        // Depth test is off because the shader compares the mask depth with the scene depth
        // itself.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // Standard alpha blending: the shader's output alpha sets how much of the main target
        // shows through.
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(() -> shader);
        // Slots are mask color, mask depth, scene depth and look color, in that order.
        RenderSystem.setShaderTexture(0, mask.getColorTextureId());
        RenderSystem.setShaderTexture(1, mask.getDepthTextureId());
        RenderSystem.setShaderTexture(2, sceneDepth);
        RenderSystem.setShaderTexture(3, look.getColorTextureId());
        // POSITION_TEX matches the format the shader was registered with in shaders().
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // Corners span clip space from -1 to 1, and UVs from 0 to 1 map each target exactly onto
        // the screen.
        builder.addVertex(-1, -1, 0).setUv(0, 0);
        builder.addVertex(1, -1, 0).setUv(1, 0);
        builder.addVertex(1, 1, 0).setUv(1, 1);
        builder.addVertex(-1, 1, 0).setUv(0, 1);
        BufferUploader.drawWithShader(builder.buildOrThrow());
        // Leaves blending off and depth testing on, whatever they were before.
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
    }

    // Red chevrons above revealed entities, scaled down with distance.
    private static void chevrons(GuiGraphics g) {
        // Markers are hidden when the HUD is hidden.
        if (Minecraft.getInstance().options.hideGui) {
            return;
        }
        PoseStack pose = g.pose();
        for (PingMarkers.ScreenPos screen : CHEVRONS) {
            if (screen.behindCamera()) {
                continue;
            }
            // A screen depth of 16 gives 4 / 4 = 1.0, the largest size; a larger depth shrinks the
            // marker until it reaches 0.6.
            float scale = Mth.clamp(CHEVRON_FALLOFF / Mth.sqrt(screen.depth()), CHEVRON_FAR, CHEVRON_NEAR);
            pose.pushPose();
            pose.translate(screen.x(), screen.y(), 0);
            pose.scale(scale, scale, 1);
            // Downward-pointing V built from one-pixel-high rows.
            g.fill(-4, -4, -2, -3, CHEVRON);
            // Each fill covers x1 to x2 and y1 to y2 with the far edges excluded. The rows narrow
            // to the tip at (-1, -1)..(0, 0), so the point sits at the projected position and the
            // V opens above it.
            g.fill(1, -4, 3, -3, CHEVRON);
            g.fill(-3, -3, -1, -2, CHEVRON);
            g.fill(0, -3, 2, -2, CHEVRON);
            g.fill(-2, -2, 1, -1, CHEVRON);
            g.fill(-1, -1, 0, 0, CHEVRON);
            // Pushing and popping around each marker keeps the translation and scale from adding
            // up across markers.
            pose.popPose();
        }
    }
}
