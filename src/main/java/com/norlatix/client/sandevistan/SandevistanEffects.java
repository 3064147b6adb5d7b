/*
 * Drives the Sandevistan screen effect. It owns the post-processing chain, makes depth copies for
 * it, renders world geometry into the chain's layers and feeds the shader its uniforms each frame.
 * At AFTER_ENTITIES it stores an entity depth copy; at AFTER_LEVEL it draws field walls,
 * afterimages and rig effects, then runs the chain. When the chain is missing or fails, geometry
 * is drawn straight to the main target, and a new chain is tried 100 game ticks after a failure.
 * clear resets this state and the other Sandevistan subsystems, and runs on every resource reload.
 */
package com.norlatix.client.sandevistan;

import com.norlatix.Norlatix;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.mixin.client.SandevistanPostChainAccessor;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.lwjgl.opengl.GL11;

public final class SandevistanEffects {
    private static PostChain chain;
    /**
     * The window size the chain was last resized to. ensure sets both to -1 after building, which
     * forces a resize.
     */
    private static int width, height;
    private static boolean wasInside;
    /**
     * A Boolean, so the null left by clear differs from both styles.
     */
    private static Boolean lastPreset;
    private static double activatedAt;
    /**
     * Game time before which ensure will not build a new chain.
     */
    private static long retryAt;
    /**
     * Set only when the matching depth copy succeeded this frame, and reset after each AFTER_LEVEL
     * pass.
     */
    private static boolean sceneDepth, entityDepth;

    public static void registerReloads(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) resources -> clear());
    }

    public static void clear() {
        if (chain != null) chain.close();
        chain = null; SandevistanRenderTypes.clear(); SandevistanAfterimages.clear(); SandevistanRigEffects.clear(); SandevistanKinetics.clear(); SandevistanHistory.clear(); wasInside = false; lastPreset = null; retryAt = 0;
    }

    public static boolean available() { return chain != null; }

    public static void captureSceneDepth() { sceneDepth = captureDepth("scene_depth"); }

    /**
     * Returns false when there is no chain, no level or nothing to show. The framebuffer bound
     * before the copy is read first and rebound after it, so the caller's binding is kept.
     */
    private static boolean captureDepth(String target) {
        var mc = Minecraft.getInstance();
        if (chain == null || mc.level == null || !visible()) return false;
        int framebuffer = GlStateManager._getInteger(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER_BINDING);
        chain.getTempTarget(target).copyDepthFrom(mc.getMainRenderTarget());
        GlStateManager._glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, framebuffer);
        return true;
    }

    /**
     * The effect runs while the local player is inside a field, any time field exists, or either
     * kind of trail remains.
     */
    private static boolean visible() { return SandevistanClient.isLocalInsideSandevistanField() || SandevistanClient.hasTimeFields() || SandevistanAfterimages.hasTrails() || SandevistanRigEffects.hasTrails(); }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) { entityDepth = captureDepth("entity_depth"); return; }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        // Turning the effect off in the config drops the chain and all trails every frame.
        if (!NorlatixConfig.timeSlowVfx()) { clear(); return; }
        var mc = Minecraft.getInstance(); if (mc.level == null || mc.player == null) return;
        float td = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        boolean inside = SandevistanClient.isLocalInsideSandevistanField();
        double now = mc.level.getGameTime() + td;
        boolean localStyle = SandevistanClient.localSandevistan();
        // Entering the field, or changing style while inside, restarts the pulse. Because
        // lastPreset is null after clear, the first frame inside always counts.
        if (inside && (!wasInside || !Boolean.valueOf(localStyle).equals(lastPreset))) activatedAt = now;
        lastPreset = localStyle; wasInside = inside;
        if (!visible()) return;
        try {
            ensure(mc);
            // Without a chain, geometry is drawn straight to the main target with no layers.
            if (chain == null) { renderWorldGeometry(event, null, null); return; }
            var afterimages = layer(mc, "afterimages"); var live = layer(mc, "live");
            boolean hasGeometry = renderWorldGeometry(event, afterimages, live);
            var effect = ((SandevistanPostChainAccessor) chain).chrome$passes().getFirst().getEffect();
            effect.safeGetUniform("WorldTime").set((float) now);
            effect.safeGetUniform("SandevistanStrength").set(inside ? 1f : 0f);
            // Horizontal speed times 5, clamped to 0–1: a speed of 0.1 gives 0.5.
            effect.safeGetUniform("SandevistanMovement").set((float) Math.clamp(mc.player.getDeltaMovement().horizontalDistance() * 5, 0, 1));
            // Falls linearly from 1 to 0 over 7 game ticks after activation; 3.5 ticks in, it is
            // 0.5.
            effect.safeGetUniform("SandevistanPulse").set(inside ? (float) Math.clamp(1 - (now - activatedAt) / 7.0, 0, 1) : 0f);
            effect.safeGetUniform("TimeDilationStyle").set(localStyle ? 1f : 0f);
            effect.safeGetUniform("AfterimageStrength").set(hasGeometry ? 1f : 0f);
            // The mask is used only when both depth copies were made this frame.
            effect.safeGetUniform("EntityMask").set(sceneDepth && entityDepth ? 1f : 0f);
            effect.safeGetUniform("EchoFade").set(mc.options.getCameraType().isFirstPerson() ? 1f : 0f);
            RenderSystem.disableBlend(); RenderSystem.disableDepthTest(); RenderSystem.resetTextureMatrix();
            chain.process(td);
        } catch (Exception exception) {
            // Any failure discards the chain and waits 100 game ticks before ensure builds
            // another; until then, render takes the chain-less path.
            Norlatix.LOGGER.error("Sandevistan post effect failed; retaining direct afterimages", exception);
            if (chain != null) chain.close();
            chain = null; retryAt = mc.level.getGameTime() + 100;
        } finally {
            // Depth flags are cleared so the next frame must capture fresh copies.
            entityDepth = false; sceneDepth = false;
            mc.getMainRenderTarget().bindWrite(false);
            RenderSystem.enableDepthTest(); RenderSystem.setShaderColor(1, 1, 1, 1);
        }
    }

    /**
     * Fetches a chain target, clears it to transparent and gives it the main depth, so geometry
     * drawn into it is depth-tested against the world.
     */
    private static RenderTarget layer(Minecraft mc, String name) {
        var target = chain.getTempTarget(name);
        target.setClearColor(0, 0, 0, 0); target.clear(Minecraft.ON_OSX);
        target.copyDepthFrom(mc.getMainRenderTarget());
        return target;
    }

    /**
     * Applies the event's model-view matrix for all passes and returns whether anything was drawn.
     * Walls and history begin first, then prepare, before the echo and live passes that read what
     * prepare built.
     */
    private static boolean renderWorldGeometry(RenderLevelStageEvent event, RenderTarget afterimages, RenderTarget live) {
        var pose = RenderSystem.getModelViewStack();
        pose.pushMatrix(); pose.mul(event.getModelViewMatrix()); RenderSystem.applyModelViewMatrix();
        boolean previousMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        // toggling brings RenderSystem's cached depth mask back in line with the GL state
        if (!previousMask) {
            RenderSystem.depthMask(false);
            RenderSystem.depthMask(true);
        }
        try {
            Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
            SandevistanFieldWalls.render(event);
            SandevistanHistory.begin(event);
            SandevistanAfterimages.prepare(event);
            SandevistanRigEffects.prepare(event, afterimages != null && SandevistanClient.isLocalInsideSandevistanField());
            boolean drawn = SandevistanAfterimages.renderEchoes(event, afterimages);
            drawn |= SandevistanRigEffects.renderEchoes(event);
            drawn |= SandevistanAfterimages.renderLive(event, live);
            // Rig renderLive is called first, so it runs even when earlier passes already drew.
            return SandevistanRigEffects.renderLive(event) || drawn;
        } finally {
            // Restores the depth mask read above, ends the cache frame and pops the matrix even
            // when a pass throws.
            RenderSystem.depthMask(previousMask);
            EchoCache.endFrame();
            pose.popMatrix(); RenderSystem.applyModelViewMatrix();
            Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
        }
    }

    /**
     * Builds the chain only once retryAt has passed, and resizes it whenever the window size
     * differs from the recorded one. A load failure throws to render's handler.
     */
    private static void ensure(Minecraft mc) throws IOException {
        if (chain == null && mc.level.getGameTime() >= retryAt) {
            chain = new PostChain(mc.getTextureManager(), mc.getResourceManager(), mc.getMainRenderTarget(), ResourceLocation.fromNamespaceAndPath("norlatix", "shaders/post/sandevistan.json"));
            width = height = -1;
        }
        if (chain != null && (width != mc.getWindow().getWidth() || height != mc.getWindow().getHeight())) chain.resize(width = mc.getWindow().getWidth(), height = mc.getWindow().getHeight());
    }
}
