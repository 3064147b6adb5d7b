package com.norlatix.client.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.client.sandevistan.AfterimageRenderContext;
import com.norlatix.client.surgery.SurgeryPropLayer;
import com.norlatix.cyberware.ImplantDisplay;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.cyberware.SandevistanImplant;
import com.norlatix.cyberware.SandevistanState;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/**
 * Paints a {@linkplain SandevistanImplant Sandevistan} over the player model: a rig on the torso
 * plus a visor on the head, positioned by the model parts they cover.
 *
 * <p>While {@linkplain SandevistanState#activeTicks() activeTicks} is nonzero, a lights pass
 * draws the lit parts fullbright and queues a bloom that is drawn after the level.</p>
 */
public final class SandevistanLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Read from the mod's resources by the reload listener below.
     */
    private static final ResourceLocation MESH =
            ResourceLocation.fromNamespaceAndPath("norlatix", "models/cyberware/sandevistan_mesh.json");

    /**
     * Null until the first load succeeds, and every drawing path returns early while it is null.
     * Each reload swaps in a whole new instance.
     */
    private static volatile SandevistanGeometry geometry;

    /**
     * center is in camera-relative coordinates, as captured from the entity pose stack. pulse
     * scales the glow strengths in bloom.
     */
    private record Glow(Vector3f center, int color, float pulse) {}

    /** Collected as the body renders, drawn as a bloom after the level. */
    private static final List<Glow> GLOWS = new ArrayList<>();

    public static SandevistanGeometry geometry() {
        return geometry;
    }

    /**
     * Paints the mesh once, matte, with the given texture.
     */
    public static void preview(ModelPart body, ModelPart head, PoseStack stack, MultiBufferSource buffers,
                               ResourceLocation texture, int light) {
        // Draws the rig and the visor with no dock offset, lit by the caller's light.
        if (geometry == null) return;
        geometry.render(stack, body, head, 0f, true,
                buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), light, OverlayTexture.NO_OVERLAY);
    }

    /**
     * The player's own finish ({@linkplain ImplantTint#texture tinted}).
     */
    public static RenderType renderType(Player player) {
        return RenderType.entityCutoutNoCull(ImplantTint.texture(player, "sandevistan"));
    }

    public SandevistanLayer(PlayerRenderer renderer) {
        super(renderer);
    }

    /**
     * Reads the mesh on every resource reload. A missing or malformed mesh fails the reload.
     */
    public static void registerReloads(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            try (InputStreamReader reader = new InputStreamReader(
                    manager.getResourceOrThrow(MESH).open(), StandardCharsets.UTF_8)) {
                // Assigned only when the load succeeds, so a failed reload leaves the previous
                // geometry in place.
                geometry = SandevistanGeometry.load(reader);
            } catch (IOException | IllegalArgumentException exception) {
                throw new IllegalStateException("Could not load the Sandevistan mesh", exception);
            }
        });
    }

    @Override
    public void render(PoseStack stack, MultiBufferSource buffers, int light,
                       AbstractClientPlayer player, float swing, float amount, float tick, float age,
                       float yaw, float pitch) {
        if (geometry == null || !SandevistanImplant.active(player)
                || ImplantDisplay.hidden(player, "sandevistan")
                || player.isInvisible() || player.isSpectator()
                || !getParentModel().body.visible || SurgeryPropLayer.drawsSandevistan(player)) return;

        PlayerModel<AbstractClientPlayer> model = getParentModel();
        // A hidden or missing head suppresses the visor, but the torso rig is still drawn.
        boolean showHead = model.head.visible && !LimbAttachments.get(player).isMissing(BodyPart.HEAD);
        // Pushes the visor out a little when the hat layer is shown.
        float dockOffset = model.hat.visible ? 0.009375f : 0f;
        geometry.render(stack, model.body, model.head, dockOffset, showHead,
                buffers.getBuffer(renderType(player)), light, LivingEntityRenderer.getOverlayCoords(player, 0f));

        // Lights only while the implant runs, only during the level pass, and only into the
        // main or outline buffer sources.
        if (player.getData(PlayerData.SANDEVISTAN_STATE).activeTicks() <= 0 || AfterimageRenderContext.isRendering() || !inLevel ||
                buffers != Minecraft.getInstance().renderBuffers().bufferSource()
                        && buffers != Minecraft.getInstance().renderBuffers().outlineBufferSource())
            return;

        ResourceLocation lights = ImplantTint.lights(player, "sandevistan");
        if (lights == null) return;
        // Second pass: the lights texture on top, always fullbright.
        geometry.render(stack, model.body, model.head, dockOffset, showHead,
                buffers.getBuffer(RenderType.entityTranslucentEmissive(lights)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        // Collect the centers of the quads that carry lit texels; the bloom is drawn after the level.
        Capture capture = new Capture();
        // Third pass with the same pose and arguments, so the captured centers line up with the
        // drawn quads.
        geometry.render(stack, model.body, model.head, dockOffset, showHead, capture, light, OverlayTexture.NO_OVERLAY);
        int color = ImplantTint.lightColor(player, "sandevistan");
        // pulse swings between 0.88 and 1.12. It completes one cycle about every 14 units of age
        // (2π / 0.45).
        float pulse = 1f + 0.12f * (float) Math.sin(age * 0.45f);
        for (Vector3f c : capture.centers()) GLOWS.add(new Glow(c, color, pulse));
    }

    public static void register() {
        // Save the frame's depth first, bloom last.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, SandevistanLayer::saveDepth);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, SandevistanLayer::bloom);
    }

    /**
     * True from {@code AFTER_SKY} to {@code AFTER_LEVEL}; glows are only queued in that span.
     */
    private static boolean inLevel;

    private static TextureTarget depth;
    private static ResourceLocation halo;
    private static RenderType haze;

    private static void saveDepth(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // A new level pass starts. Anything queued in an earlier frame is dropped.
            inLevel = true;
            GLOWS.clear();
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        inLevel = false;
        // With no glows, bloom also skips, so the depth copy would go unused.
        if (GLOWS.isEmpty()) return;
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        // Created lazily and resized to match the main target, so the copy covers the same size in
        // both directions.
        if (depth == null) {
            depth = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
        } else if (depth.width != main.width || depth.height != main.height) {
            depth.resize(main.width, main.height, Minecraft.ON_OSX);
        }
        depth.copyDepthFrom(main);
        // The copy can leave another framebuffer bound, so later drawing is pointed back at the
        // main target.
        main.bindWrite(false);
    }

    /**
     * One billboarded glow at each lit part: a depthless haze, then a depth-tested fill and core.
     */
    private static void bloom(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || GLOWS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        if (depth != null) main.copyDepthFrom(depth);
        main.bindWrite(false);

        // The glow centers are camera-relative, so only the level's view matrix is applied here.
        // It is popped and reapplied at the end.
        Matrix4fStack view = RenderSystem.getModelViewStack();
        view.pushMatrix();
        view.mul(event.getModelViewMatrix());
        RenderSystem.applyModelViewMatrix();

        Camera camera = event.getCamera();
        MultiBufferSource.BufferSource source = mc.renderBuffers().bufferSource();
        RenderType type = RenderType.eyes(halo());
        // The haze uses the `eyes` state with depth testing switched off.
        if (haze == null) haze = new RenderType("norlatix_sandevistan_haze", type.format(), type.mode(),
                1536, false, false, () -> { type.setupRenderState(); RenderSystem.disableDepthTest(); },
                () -> { RenderSystem.enableDepthTest(); type.clearRenderState(); }) {};

        VertexConsumer buffer = source.getBuffer(haze);
        for (Glow glow : GLOWS) {
            // Haze: wide (1.1) and faint (0.09 × pulse), drawn without depth so it shows through
            // geometry.
            halo(buffer, camera, glow.center, 1.1f, tint(saturate(glow.color), 0.09f * glow.pulse));
        }
        source.endBatch(haze);

        // The fill and the core, each pulled slightly toward the camera before drawing.
        buffer = source.getBuffer(type);
        for (Glow glow : GLOWS) {
            Vector3f c = glow.center;
            // Moves the center 0.15 toward the camera, which sits at the origin. Lengths near zero
            // are skipped because normalizing them would give NaN. This changes the queued vector
            // in place, which is harmless because the list is cleared below.
            if (c.lengthSquared() > 1.0e-6f) c.sub(new Vector3f(c).normalize().mul(0.15f));
            halo(buffer, camera, c, 0.5f, tint(saturate(glow.color), 0.38f * glow.pulse));
            // The core uses the raw color rather than the saturated one.
            halo(buffer, camera, c, 0.11f, tint(glow.color, 0.75f * glow.pulse));
        }
        source.endBatch(type);

        view.popMatrix();
        RenderSystem.applyModelViewMatrix();
        // Empties the queue so glows are drawn only once per frame.
        GLOWS.clear();
    }

    /** Pushes each channel away from the brightest one, deepening the hue. */
    private static int saturate(int color) {
        int r = FastColor.ARGB32.red(color), g = FastColor.ARGB32.green(color), b = FastColor.ARGB32.blue(color);
        int max = Math.max(r, Math.max(g, b));
        // Each channel becomes max − 2 × (its gap to max), floored at 0. For example, 255,128,64
        // becomes 255,1,0. Grays are unchanged, and the alpha byte is dropped.
        return Math.max(0, max - (max - r) * 2) << 16 | Math.max(0, max - (max - g) * 2) << 8
                | Math.max(0, max - (max - b) * 2);
    }

    private static int tint(int color, float strength) {
        // Scales each channel by strength, clamps it to 255, and forces alpha opaque. For example,
        // 200 × 0.38 gives 76.
        return 0xFF000000 | Math.min(255, (int) (FastColor.ARGB32.red(color) * strength)) << 16
                | Math.min(255, (int) (FastColor.ARGB32.green(color) * strength)) << 8
                | Math.min(255, (int) (FastColor.ARGB32.blue(color) * strength));
    }

    /** A camera-facing quad, emitted in both windings. */
    private static void halo(VertexConsumer buffer, Camera camera, Vector3f c, float size, int argb) {
        Vector3f left = new Vector3f(camera.getLeftVector()).mul(size);
        Vector3f up = new Vector3f(camera.getUpVector()).mul(size);
        // Two quads with opposite vertex order, so one of them faces the camera whatever the cull
        // setting.
        corner(buffer, c, left, up, 1, 1, 0, 0, argb);
        corner(buffer, c, left, up, 1, -1, 0, 1, argb);
        corner(buffer, c, left, up, -1, -1, 1, 1, argb);
        corner(buffer, c, left, up, -1, 1, 1, 0, argb);
        corner(buffer, c, left, up, -1, 1, 1, 0, argb);
        corner(buffer, c, left, up, -1, -1, 1, 1, argb);
        corner(buffer, c, left, up, 1, -1, 0, 1, argb);
        corner(buffer, c, left, up, 1, 1, 0, 0, argb);
    }

    private static void corner(VertexConsumer buffer, Vector3f c, Vector3f left, Vector3f up,
                               float l, float u, float tu, float tv, int argb) {
        // Every vertex is fullbright with a fixed up normal. l and u pick the corner, and tu and
        // tv map it onto the halo texture.
        buffer.addVertex(c.x + left.x * l + up.x * u, c.y + left.y * l + up.y * u, c.z + left.z * l + up.z * u,
                argb, tu, tv, OverlayTexture.NO_OVERLAY, LightTexture.FULL_BRIGHT, 0, 1, 0);
    }

    /** A procedural radial falloff texture, built once: a bright core and a wide, dim fringe. */
    private static ResourceLocation halo() {
        if (halo != null) return halo;
        // Built only on first use. It is a 32×32 texture whose center lies between pixels 15 and
        // 16.
        NativeImage image = new NativeImage(32, 32, false);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                // d is the distance from the center as a fraction of the 16-pixel radius. Pixels
                // with d ≥ 1, such as the corners, stay black.
                float d = (float) Math.hypot(x - 15.5, y - 15.5) / 16f;
                float f = Math.max(0f, 1f - d);
                // A cubic falloff plus a sharp f¹² spike for the core; the sum can pass 1, hence
                // the clamp. At d = 0.5 the value is about 22. Near the center it is about 244.
                int v = Math.min(255, (int) (255 * (f * f * f * 0.7f + (float) Math.pow(f, 12.0) * 0.6f)));
                image.setPixelRGBA(x, y, 0xFF000000 | v << 16 | v << 8 | v);
            }
        }
        halo = ResourceLocation.fromNamespaceAndPath("norlatix", "sandevistan_halo");
        Minecraft.getInstance().getTextureManager().register(halo, new DynamicTexture(image));
        return halo;
    }

    /**
     * A sink {@link VertexConsumer} that records where each quad is rather than drawing it,
     * four vertices per quad, in order.
     */
    private static final class Capture implements VertexConsumer {

        private final List<float[]> vertices = new ArrayList<>(); // x, y, z, u, v

        /**
         * Only the full-vertex addVertex below records anything. The per-element setters are
         * ignored.
         */
        @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }

        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }

        @Override public VertexConsumer setUv(float u, float v) { return this; }

        public VertexConsumer setUv1(int u, int v) { return this; }

        public VertexConsumer setUv2(int u, int v) { return this; }

        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }

        @Override
        public void addVertex(float x, float y, float z, int argb, float u, float v, int overlay, int light,
                              float normalX, float normalY, float normalZ) {
            vertices.add(new float[]{x, y, z, u, v});
        }

        List<Vector3f> centers() {
            List<Vector3f> centers = new ArrayList<>();
            // Reads the vertices in groups of four. A trailing incomplete group is ignored.
            for (int i = 0; i + 3 < vertices.size(); i += 4) {
                // Starting at 1 and 0 assumes the UVs lie within 0 to 1.
                float u0 = 1, v0 = 1, u1 = 0, v1 = 0;
                Vector3f center = new Vector3f();
                for (int j = i; j < i + 4; j++) {
                    float[] p = vertices.get(j);
                    center.add(p[0] / 4, p[1] / 4, p[2] / 4);
                    u0 = Math.min(u0, p[3]);
                    v0 = Math.min(v0, p[4]);
                    u1 = Math.max(u1, p[3]);
                    v1 = Math.max(v1, p[4]);
                }
                // Only quads whose UV rect covers lit texels get a glow.
                if (!ImplantTint.lit("sandevistan", u0, v0, u1, v1)) continue;
                // Centers closer than 0.08 to an existing one are merged into it.
                if (centers.stream().noneMatch(c -> c.distanceSquared(center) < 0.0064f))
                    centers.add(center);
            }
            return centers;
        }
    }
}
