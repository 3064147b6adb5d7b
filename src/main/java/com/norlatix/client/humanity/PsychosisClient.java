package com.norlatix.client.humanity;

import com.norlatix.Norlatix;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.humanity.BerserkReach;
import com.norlatix.humanity.HumanityPackets;
import com.norlatix.humanity.HumanitySounds;
import com.norlatix.mixin.client.SandevistanPostChainAccessor;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * Client half of cyberpsychosis: plays the server's episodes (spacing muffle, glitch screen, heartbeat,
 * hallucination hand-off) and runs the glitch post effect over the whole frame.
 */
public final class PsychosisClient {
    /**
     * Muffling scales the configured master volume by this factor, so a spacing-out halves
     * everything the player hears.
     */
    private static final float MUFFLED_VOLUME = 0.5f;
    /**
     * 50 game ticks of 50 ms each, so a spacing-out lasts 2500 ms.
     */
    private static final int SPACING_OUT_TICKS = 50;
    private static PostChain chain;
    private static int width;
    private static int height;
    /**
     * Millisecond time before which a failed post chain is not rebuilt; until then the plain
     * overlay is drawn.
     */
    private static long retryAt;
    // Active episode on the client clock: envelope start/end plus the spacing-out muffle deadline.
    private static long startedAt;
    private static long endsAt;
    private static long spacingUntil;
    private static float strength;
    private static float seed;
    private static float organic;
    private static boolean muffled;

    public static void register(IEventBus modBus) {
        HumanityPackets.clientReceiver = PsychosisClient::receive;
        // A resource reload invalidates the chain; drop it and let it rebuild lazily.
        modBus.addListener((RegisterClientReloadListenersEvent event) -> event.registerReloadListener((ResourceManagerReloadListener) manager -> close()));
        modBus.addListener((RegisterGuiLayersEvent event) -> event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("norlatix", "psychosis"), PsychosisClient::render));
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            // Gated rather than unsubscribed: toggling humanity off must stop a psychosis mid-episode.
            if (NorlatixConfig.humanityEnabled()) {
                PsychosisBerserk.tick();
            } else {
                endsAt = 0;
                PsychosisBerserk.stop();
            }
            // The muffle is lifted on the first client tick past the deadline, even when no CLEAR
            // ever arrives.
            if (muffled && Util.getMillis() >= spacingUntil) muffle(false);
        });
        // Restore everything on logout so the next session cannot start muffled.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            spacingUntil = 0;
            endsAt = 0;
            muffle(false);
            PsychosisBerserk.stop();
        });
    }

    static void receive(HumanityPackets.Episode episode) {
        if (episode.kind() == HumanityPackets.Episode.CLEAR) {
            spacingUntil = 0;
            endsAt = 0;
            strength = 0;
            muffle(false);
            PsychosisBerserk.stop();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // CLEAR is handled above so it still resets state with no player or with humanity
        // disabled; every other kind is dropped here.
        if (mc.player == null || !NorlatixConfig.humanityEnabled()) return;
        float intensity = Math.clamp(episode.intensity(), 0f, 1f);
        long now = Util.getMillis();
        // While spacing out, only another spacing event restarts the episode.
        if (episode.spacing() || now >= spacingUntil) {
            // Without optics the episode is organic; with them it is a dissociation glitch.
            organic = ImplantEffects.hasOptics(mc.player) ? 0f : 1f;
            // Organic episodes run longer, dissociation episodes are short jolts.
            int ticks = episode.spacing() ? SPACING_OUT_TICKS
                    : organic > 0f ? Math.round(14f - 5f * intensity) : Math.round(8f - 3f * intensity);
            startedAt = now;
            // Ticks become milliseconds on the client clock; for example, 14 ticks ends 700 ms
            // after start.
            endsAt = now + ticks * 50L;
            // Strength ranges 0.45–1.0.
            strength = 0.45f + 0.55f * intensity;
            // Seed in [0, 100) fixes this episode's dropout phase and the fallback slash pattern.
            seed = mc.player.getRandom().nextFloat() * 100f;
        }
        if (episode.spacing()) {
            spacingUntil = endsAt;
            muffle(true);
        }
        // During an ongoing spacing-out the block above is skipped, so the sound follows the
        // organic flag of the episode still playing.
        SoundEvent sound = organic > 0f ? HumanitySounds.HEARTBEAT : HumanitySounds.GLITCH;
        mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0f, 1.0f));
        // Drive the episode's own attack spam.
        if (episode.attack() > 0) PsychosisBerserk.trigger(episode.attack());
        if (!episode.hallucination().isEmpty()) Hallucinations.illusion(episode.hallucination());
    }

    private static void muffle(boolean on) {
        // Guard against double application: muffling twice would compound to 0.25 of the setting.
        if (muffled == on) return;
        muffled = on;
        Minecraft mc = Minecraft.getInstance();
        // The base is the option value, not the live gain, so switching off restores the player's
        // setting exactly.
        float master = mc.options.getSoundSourceVolume(SoundSource.MASTER);
        mc.getSoundManager().updateSourceVolume(SoundSource.MASTER, on ? master * MUFFLED_VOLUME : master);
    }

    /** Current glitch envelope: 0 outside an episode. */
    public static float strength() {
        return envelope(Util.getMillis());
    }

    static float envelope(long now) {
        // After CLEAR or logout endsAt is 0, so this always returns 0.
        if (now >= endsAt) return 0f;
        // t runs 0 to 1 across the episode; max(1, ...) keeps a zero-length episode from dividing
        // by zero.
        float t = (float) (now - startedAt) / Math.max(1, endsAt - startedAt);
        if (organic > 0f) {
            // Organic: one clean swell-and-fade over the full episode.
            return (float) Math.sin(Math.PI * t) * strength;
        }
        // Dissociation: ramp up, hold, fade out...
        float sustain = t < 0.15f ? t / 0.15f
                : t > 0.7f ? (1f - t) / 0.3f
                : 1f;
        // ...with brief pseudo-random dropouts through the held body.
        boolean dropout = ((now / 40L) * 31L + (long) seed) % 7 == 0;
        return Math.clamp(sustain * (dropout ? 0.35f : 1f), 0f, 1f) * strength;
    }

    public static void render(GuiGraphics graphics, DeltaTracker delta) {
        long now = Util.getMillis();
        float s = envelope(now);
        Minecraft mc = Minecraft.getInstance();
        // Nothing is allocated unless the effect is enabled and an episode is running.
        if (!NorlatixConfig.humanityEnabled() || !NorlatixConfig.psychosisVfx() || s <= 0f || mc.level == null) {
            return;
        }
        // Buffered GUI geometry is drawn now so it is not reordered around the post pass.
        graphics.flush();
        try {
            ensure(mc, now);
            if (chain == null) {
                fallback(graphics, s, now);
                return;
            }
            // Uniforms are set only on the first pass, so psychosis.json must list the glitch
            // shader first.
            EffectInstance effect = ((PostPass) ((SandevistanPostChainAccessor) chain).chrome$passes().getFirst())
                    .getEffect();
            // Seconds since the episode started, not since the chain was built.
            effect.safeGetUniform("Time").set((float) (now - startedAt) / 1000f);
            effect.safeGetUniform("Strength").set(s);
            effect.safeGetUniform("Seed").set(seed);
            effect.safeGetUniform("Organic").set(organic);
            // The composite pass must overwrite the frame wholesale rather than alpha-blend onto it.
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.resetTextureMatrix();
            chain.process(delta.getGameTimeDeltaPartialTick(false));
        } catch (Exception failure) {
            Norlatix.LOGGER.error("Cyberpsychosis glitch failed; using the plain overlay", failure);
            // Closing leaves chain null, so ensure() skips rebuilding for 5 s and frames fall back
            // to the overlay meanwhile.
            close();
            retryAt = now + 5000;
        } finally {
            // Rebind the main target and restore the state the HUD expects.
            mc.getMainRenderTarget().bindWrite(true);
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    private static void fallback(GuiGraphics graphics, float s, long now) {
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        if (organic > 0f) {
            // Organic fallback: a dark red vignette, scaled to the current envelope.
            int band = Math.max(1, Math.min(w, h) / 24);
            for (int i = 0; i < 6; i++) {
                int a = i * band;
                int b = a + band;
                // Alpha falls by ring from 150 down to 25 at full strength; at s = 0.5 the outer
                // ring is 75.
                int color = Math.max(0, (int) (s * (150 - i * 25))) << 24 | 0x2a0000;
                // Top and bottom strips span the width; the side strips below stop short of them
                // so corners are not drawn twice.
                graphics.fill(a, a, w - a, b, color);
                graphics.fill(a, h - b, w - a, h - a, color);
                graphics.fill(a, b, b, h - b, color);
                graphics.fill(w - b, b, w - a, h - b, color);
            }
            return;
        }
        // Dissociation fallback: flash the screen and scatter horizontal slashes.
        graphics.fill(0, 0, w, h, (int) (60 * s) << 24 | 0xB01020);
        // Seeding with the 50 ms bucket keeps the slashes still within a tick and reshuffles them
        // each tick.
        Random random = new Random(now / 50L + (long) seed);
        // Up to 16 slashes at full strength, 6 at the faintest.
        for (int i = 0; i < 6 + 10 * s; i++) {
            int y = random.nextInt(h);
            int thickness = 1 + random.nextInt(4);
            int x = random.nextInt(w / 2);
            graphics.fill(x, y, x + w / 3 + random.nextInt(w / 2), y + thickness,
                    (int) (160 * s) << 24 | (random.nextBoolean() ? 0xFF2840 : 0x30F0FF));
        }
    }

    private static void ensure(Minecraft mc, long now) throws IOException {
        if (chain == null && now >= retryAt) {
            chain = new PostChain(mc.getTextureManager(), mc.getResourceManager(), mc.getMainRenderTarget(),
                    ResourceLocation.fromNamespaceAndPath("norlatix", "shaders/post/psychosis.json"));
            // -1 forces the resize below right after every build.
            height = -1;
            width = -1;
        }
        if (chain != null && (width != mc.getWindow().getWidth() || height != mc.getWindow().getHeight())) {
            width = mc.getWindow().getWidth();
            height = mc.getWindow().getHeight();
            chain.resize(width, height);
        }
    }

    private static void close() {
        if (chain != null) chain.close();
        chain = null;
    }

    /**
     * Drives a cyberpsychotic's attack spam: real attack and use presses, picked at random, against
     * a living target under the reticle within reach.
     */
    public static final class PsychosisBerserk {
        private static final int HOLD_TICKS = 3;
        private static KeyMapping held;
        private static int releaseIn;
        private static int burst;

        static void trigger(int ticks) {
            // Worked cadence: a 30-tick window yields about 10 presses, one every HOLD_TICKS.
            burst = Math.max(burst, ticks); // overlapping events extend the melee window, not truncate
        }

        static void stop() {
            burst = 0;
            release();
        }

        private static void attack() {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer p = mc.player;
            if (p == null || mc.screen != null || mc.gameMode == null
                    || !p.isAlive() || p.isSpectator() || held != null) return;

            double attack = BerserkReach.reach(p, true);
            double use = BerserkReach.reach(p, false);
            // Search out to the longer reach, then filter per key below.
            Entity target = target(p, Math.max(attack, use));
            if (target == null) return;
            // Distance is from the eye to the nearest point of the target's box, not to its
            // centre.
            double distance = Math.sqrt(target.getBoundingBox().distanceToSqr(p.getEyePosition()));

            // Only offer the keys whose reach actually covers the target.
            ArrayList<KeyMapping> choice = new ArrayList<>(2);
            if (attack > 0 && distance <= attack) choice.add(mc.options.keyAttack);
            if (use > 0 && distance <= use) choice.add(mc.options.keyUse);
            if (!choice.isEmpty()) press(choice.get(p.getRandom().nextInt(choice.size())));
        }

        static Entity target(Player p, double reach) {
            if (reach <= 0) return null;
            Vec3 eye = p.getEyePosition();
            Vec3 look = p.getViewVector(1f);
            // Clipping against block colliders keeps targets behind walls out of reach.
            BlockHitResult blocked = p.level().clip(new ClipContext(eye, eye.add(look.scale(reach)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            double max = blocked.getType() == HitResult.Type.MISS ? reach
                    : blocked.getLocation().distanceTo(eye);
            Vec3 end = eye.add(look.scale(max));
            EntityHitResult hit = ProjectileUtil.getEntityHitResult(p, eye, end,
                    p.getBoundingBox().expandTowards(look.scale(max)).inflate(1.0),
                    e -> !e.isSpectator() && e.isPickable() && e instanceof LivingEntity living
                            && living.isAlive() && e != p.getVehicle(),
                    max * max);
            return hit != null ? hit.getEntity() : null;
        }

        private static void press(KeyMapping mapping) {
            // Count a click like a real key-down, then hold the key for a few ticks before releasing.
            KeyMapping.click(mapping.getKey());
            KeyMapping.set(mapping.getKey(), true);
            held = mapping;
            releaseIn = HOLD_TICKS;
        }

        static void tick() {
            LocalPlayer p = Minecraft.getInstance().player;
            // A dead or missing player ends the window, but a held key still counts down and
            // releases.
            if (p == null || !p.isAlive()) burst = 0;
            // Release runs before attack() so a new press can land on the same tick the last one
            // lets go.
            if (held != null && --releaseIn <= 0) release();
            if (burst > 0) {
                burst--;
                if (held == null) attack();
            }
        }

        static void release() {
            if (held == null) return;
            // Sync the key to its physical state rather than clearing it, so a key the player is
            // really holding stays down.
            InputConstants.Key key = held.getKey();
            long window = Minecraft.getInstance().getWindow().getWindow();
            boolean down = key.getType() == InputConstants.Type.MOUSE
                    ? GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS
                    : key.getType() == InputConstants.Type.KEYSYM && InputConstants.isKeyDown(window, key.getValue());
            KeyMapping.set(key, down);
            held = null;
        }
    }
}
