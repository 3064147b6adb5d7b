/*
 * Drives a fullscreen Berserk screen effect for the local player. A client tick samples
 * ZetatechBerserk into BerserkVisualState, which turns the active flag, remaining ticks and kill
 * count into tick-based strength, impulse and time values. The GUI layer interpolates those values
 * with the partial tick and feeds them as uniforms into a PostChain built lazily from the berserk
 * post shader. The chain, its last window size and a retry time are static state shared by tick,
 * vision, ensure and close. A shader failure drops to a red vignette overlay and blocks rebuilding
 * for 100 game ticks, while reloads, logout and a change of player or level release the chain.
 */
package com.norlatix.client.berserk;

import com.norlatix.Norlatix;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.cyberware.BerserkState;
import com.norlatix.cyberware.ZetatechBerserk;
import com.norlatix.mixin.client.SandevistanPostChainAccessor;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Scopes the fullscreen Berserk shader to the local player and owns its GPU lifetime. */
public final class BerserkClient {
    /**
     * Advanced by the tick handler and read, interpolated, by the GUI layer.
     */
    private static final BerserkVisualState VISUAL = new BerserkVisualState();
    /**
     * Null until ensure builds it and again after close; vision then draws the fallback instead.
     */
    private static PostChain chain;
    /**
     * Window size the chain was last resized to; -1 forces a resize after each rebuild.
     */
    private static int width;
    private static int height;
    /**
     * Game time before which ensure will not rebuild the chain; 0 allows an immediate attempt.
     */
    private static long retryAt;
    /**
     * Player and level the current state belongs to; the level is compared by reference, so a new
     * level instance resets everything.
     */
    private static UUID owner;
    private static Object world;

    public static void register(IEventBus bus) {
        // Closing on reload makes the next frame rebuild the chain from the newly loaded shader
        // resources.
        bus.addListener((RegisterClientReloadListenersEvent event) -> event.registerReloadListener(
                (ResourceManagerReloadListener) manager -> close()));
        // Registered below all other GUI layers so the rest of the HUD draws on top of the effect.
        bus.addListener((RegisterGuiLayersEvent event) -> event.registerBelowAll(
                ResourceLocation.fromNamespaceAndPath("norlatix", "berserk"), BerserkClient::vision));
        NeoForge.EVENT_BUS.addListener(BerserkClient::tick);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> clear());
    }

    /** Animates from the player's Berserk state and resets whenever the player or level changes. */
    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) { clear(); return; }
        // A different player UUID or level object wipes the chain and the animation so nothing
        // carries over between worlds or accounts.
        if (!mc.player.getUUID().equals(owner) || world != mc.level) {
            clear();
            owner = mc.player.getUUID();
            world = mc.level;
        }
        // Dead or spectating players lose the effect at once, but the built chain is kept.
        if (!mc.player.isAlive() || mc.player.isSpectator()) { VISUAL.clear(); return; }
        // Returning while paused leaves previous and current values as they were, so the effect
        // freezes instead of ramping.
        if (mc.isPaused()) return;
        BerserkState state = ZetatechBerserk.state(mc.player);
        VISUAL.tick(ZetatechBerserk.active(mc.player), state.activeTicks(), state.kills());
    }

    /**
     * True only when the camera is the local player's own view and no screen is open.
     */
    private static boolean viewing(Minecraft mc) {
        return mc.player != null && mc.level != null && mc.player.isAlive() && !mc.player.isSpectator()
                && mc.getCameraEntity() == mc.player && mc.screen == null;
    }

    /** Draws the Berserk post effect, falling back to a red overlay when the shader is unavailable. */
    public static void vision(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!NorlatixConfig.berserkVfx() || !viewing(mc)) return;
        float partial = delta.getGameTimeDeltaPartialTick(false);
        float strength = VISUAL.strength(partial);
        // Below this threshold the effect would be invisible, so no shader work is done.
        if (strength <= 1.0E-3F) return;
        // Pending GUI draws are flushed before the post chain overwrites the main render target.
        g.flush();
        try {
            ensure(mc);
            if (chain == null) { fallback(g, strength); return; }
            // Uniforms are set on the first pass only.
            PostPass pass = ((SandevistanPostChainAccessor) chain).chrome$passes().getFirst();
            EffectInstance effect = pass.getEffect();
            effect.safeGetUniform("Strength").set(strength);
            effect.safeGetUniform("BerserkTime").set(VISUAL.time(partial));
            effect.safeGetUniform("Impulse").set(VISUAL.impulse(partial));
            // Distortion follows the player's screen effect scale option.
            effect.safeGetUniform("Distortion").set(mc.options.screenEffectScale().get().floatValue());
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.resetTextureMatrix();
            chain.process(partial);
        } catch (Exception error) {
            Norlatix.LOGGER.error("Berserk vision failed; retaining the red overlay", error);
            close();
            // Must come after close, which zeroes retryAt; ensure tries again 100 game ticks
            // later.
            retryAt = mc.level.getGameTime() + 100L;
            fallback(g, strength);
        } finally {
            // Restore the main render target and the default render state.
            mc.getMainRenderTarget().bindWrite(true);
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Draws a faint full-screen tint plus 18 nested frames whose alpha fades inward. Example: at
     * strength 1 the tint has alpha 45, and with a 480x270 GUI each band is 270 / 3 / 18 = 5
     * pixels thick, so band 0 has alpha 110 and band 17 about 6, together covering the outer third
     * of the shorter side.
     */
    private static void fallback(GuiGraphics g, float strength) {
        int width = g.guiWidth();
        int height = g.guiHeight();
        g.fill(0, 0, width, height, ((int) (strength * 45f)) << 24 | 0xC51E18);
        int bands = 18;
        // The max of 1 keeps bands visible on tiny windows where the division would give 0.
        int step = Math.max(1, Math.min(width, height) / 3 / bands);
        for (int i = 0; i < bands; i++) {
            int a = i * step, b = a + step;
            int color = ((int) (strength * 110f * (1f - (float) i / bands))) << 24 | 0x5E080B;
            // Top, bottom, left and right strips of band i, inset by a and step thick; the side
            // strips run between the top and bottom strips so corners are not painted twice.
            g.fill(a, a, width - a, b, color);
            g.fill(a, height - b, width - a, height - a, color);
            g.fill(a, b, b, height - b, color);
            g.fill(width - b, b, width - a, height - b, color);
        }
    }

    private static void ensure(Minecraft mc) throws IOException {
        // Builds the chain only when none exists and any retry delay has passed.
        if (chain == null && mc.level.getGameTime() >= retryAt) {
            chain = new PostChain(mc.getTextureManager(), mc.getResourceManager(), mc.getMainRenderTarget(),
                    ResourceLocation.fromNamespaceAndPath("norlatix", "shaders/post/berserk.json"));
            width = height = -1;
        }
        // Resizes on the first frame after a build and whenever the window size changes.
        if (chain != null && (width != mc.getWindow().getWidth() || height != mc.getWindow().getHeight())) {
            width = mc.getWindow().getWidth();
            height = mc.getWindow().getHeight();
            chain.resize(width, height);
        }
    }

    /**
     * Resetting retryAt lets a reload or world change rebuild the chain immediately.
     */
    private static void close() {
        if (chain != null) chain.close();
        chain = null;
        retryAt = 0L;
    }

    private static void clear() {
        close();
        VISUAL.clear();
        owner = null;
        world = null;
    }

    /** Deterministic shader inputs independent of effective framerate. */
    public static final class BerserkVisualState {
        private boolean active;
        private float strength, previousStrength, impulse, previousImpulse;
        private int age, remaining, kills;

        /**
         * Called once per unpaused tick. Strength rises 0.25 per active tick, reaching full in 4
         * ticks, and falls 0.1 per inactive tick, reaching zero in 10. Activation sets impulse to
         * 1, which then decays 0.125 per tick; a kill count rising while active lifts it back to
         * at least 0.42. Age counts the ticks with nonzero strength.
         */
        public void tick(boolean enabled, int ticksLeft, int killCount) {
            // The previous tick's values are kept so the getters can interpolate between ticks.
            previousStrength = strength; previousImpulse = impulse;
            if (enabled && !active) { age = 0; impulse = 1f; kills = killCount; }
            else {
                impulse = Math.max(0f, impulse - 0.125f);
                if (enabled && killCount > kills) impulse = Math.max(impulse, 0.42f);
            }
            active = enabled;
            kills = enabled ? killCount : 0;
            remaining = enabled ? Math.max(0, ticksLeft) : 0;
            strength = enabled ? Math.min(1f, strength + 0.25f) : Math.max(0f, strength - 0.1f);
            if (strength > 0f) age++;
        }

        public float strength(float partial) { return Mth.lerp(Mth.clamp(partial, 0f, 1f), previousStrength, strength); }
        public float impulse(float partial) { return Mth.lerp(Mth.clamp(partial, 0f, 1f), previousImpulse, impulse); }
        /**
         * Seconds since the effect started, continuous across ticks: age 21 at partial 0.5 gives
         * (20 + 0.5) / 20 = 1.025.
         */
        public float time(float partial) { return (Math.max(0, age - 1) + Math.clamp(partial, 0f, 1f)) / 20f; }
        /**
         * Counts down smoothly within a tick and is 0 while inactive.
         */
        public float remaining(float partial) { return active ? Math.max(0f, remaining - Math.clamp(partial, 0f, 1f)) : 0f; }
        public boolean active() { return active; }

        public void clear() {
            active = false; previousStrength = strength = previousImpulse = impulse = 0f;
            age = remaining = kills = 0;
        }
    }
}
