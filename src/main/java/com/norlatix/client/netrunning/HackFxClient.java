/*
 * Turns incoming quickhack effect messages into timed client-side visuals, held in three static
 * tables: shakes keyed by entity id, a list of bursts, and overlays keyed by quickhack. receive
 * fills the tables with game-time stamps, and tick expires entries each client tick, clearing all
 * of them when the level object changes. The render listeners only read the tables: convulse
 * jitters living models, world draws bursts after particles, and screen paints overlays over the
 * GUI. register wires the receiver and all four listeners, so nothing appears until it has run.
 */
package com.norlatix.client.netrunning;

import com.norlatix.client.monowire.MonowireCableRenderer;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.netrunning.HackFx;
import com.norlatix.netrunning.Quickhack;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client-side visuals of the quickhacks.
 *
 *  Every {@link HackFx.Fx} received here becomes one or more of:
 *    - a model shake on the target entity,
 *    - a world-space burst (arcs or tendrils on a target, a bolt or packets
 *      travelling between two entities),
 *    - a screen overlay when the local player is the target.
 *
 *  World geometry is drawn camera-relative into the
 *  {@code MonowireCableRenderer.TYPE} buffer as chains of viewer-facing quads,
 *  seeded per burst so jagged arcs crawl from frame to frame. */
public final class HackFxClient {

    /**
     * ARCS and TENDRILS follow a live target entity, while BOLT and PACKETS run between two
     * positions fixed when the burst was received.
     */
    private enum Shape { ARCS, TENDRILS, BOLT, PACKETS }

    /** A model shake, keyed by entity id, timed in game ticks. */
    private record Shake(long start, long until, float strength) {}
    /**
     * target is an entity id for the entity-bound shapes and -1 for chains; a and b are null for
     * entity-bound shapes; life is in ticks; seed fixes the random layout.
     */
    private record Burst(Shape shape, int target, Vec3 a, Vec3 b, int color, long start, int life, long seed) {}

    /** A screen overlay on the local player, timed in game ticks. */
    private record Overlay(long start, long until) {}

    /**
     * At most one shake per entity: a newer LAND on the same target replaces the running shake and
     * restarts it.
     */
    private static final Map<Integer, Shake> SHAKES = new HashMap<>();
    /**
     * Entries leave only through tick, either by timing out or on a level change.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * One overlay per quickhack, so a repeat restarts its timer. The EnumMap iterates in enum
     * order, so screen paints later constants over earlier ones.
     */
    private static final EnumMap<Quickhack, Overlay> OVERLAYS = new EnumMap<>(Quickhack.class);
    /**
     * Characters drawn at random by the Blackwall overlay.
     */
    private static final String GLYPHS = "#%&@$01ABCDEF<>/\\|=+*?!";

    /** The level the tables were filled for: when it changes, every live
     *  effect is dropped. */
    private static Object lastLevel;

    /**
     * Each call installs the receiver again and adds four more listeners, so a single call gives
     * exactly one handler per event.
     */
    public static void register() {
        HackFx.receiver = HackFxClient::receive;
        NeoForge.EVENT_BUS.addListener(HackFxClient::world);
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Pre e) ->
                screen(e.getGuiGraphics(), e.getPartialTick().getGameTimeDeltaPartialTick(false)));
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> tick());
        NeoForge.EVENT_BUS.addListener(HackFxClient::convulse);
    }

    // ------------------------------------------------------------- reception

    private static void receive(HackFx.Fx fx) {
        // Messages that arrive with no level loaded are dropped.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        long now = mc.level.getGameTime();
        // An out-of-range index is clamped rather than rejected: -3 maps to the first Quickhack,
        // and values().length + 5 maps to the last.
        Quickhack hack = Quickhack.values()[Mth.clamp(fx.hack(), 0, Quickhack.values().length - 1)];
        int color = HackFx.color(hack);
        switch (fx.kind()) {
            case HackFx.LAND -> {
                // Effect on a single target: shake, optional burst, and an overlay if it is us.
                long seed = mc.level.random.nextLong();
                switch (hack) {
                    // Durations are in ticks, e.g. SHORT_CIRCUIT shakes for 14 ticks at strength
                    // 0.07.
                    case SHORT_CIRCUIT -> SHAKES.put(fx.to(), new Shake(now, now + 14, 0.07f));
                    case OVERHEAT -> SHAKES.put(fx.to(), new Shake(now, now + 40, 0.03f));
                    case CONTAGION -> SHAKES.put(fx.to(), new Shake(now, now + 10, 0.04f));
                    case BLACKWALL_GATEWAY -> SHAKES.put(fx.to(), new Shake(now, now + 30, 0.09f));
                    default -> {}
                }
                // Arcs live for the hack's own duration; with fx.ticks() of 0 or less, start +
                // life <= now already holds, so tick removes the burst at once.
                if (hack == Quickhack.SHORT_CIRCUIT)
                    BURSTS.add(new Burst(Shape.ARCS, fx.to(), null, null, color, now, fx.ticks(), seed));
                if (hack == Quickhack.BLACKWALL_GATEWAY)
                    BURSTS.add(new Burst(Shape.TENDRILS, fx.to(), null, null, color, now, 30, seed));
                // Overlays only for the local player and only for a positive duration.
                if (mc.player != null && fx.to() == mc.player.getId() && fx.ticks() > 0)
                    OVERLAYS.put(hack, new Overlay(now, now + fx.ticks()));
            }
            case HackFx.CHAIN -> {
                // Both ends must exist on the client; their centres are captured once at partial
                // 1.0, so the bolt stays put if the entities move.
                Entity from = mc.level.getEntity(fx.from());
                Entity to = mc.level.getEntity(fx.to());
                if (from == null || to == null) return;
                // CONTAGION leaps become 16-tick packets and every other hack a 10-tick bolt;
                // target -1 keeps tick from removing them for a missing entity.
                Shape shape = hack == Quickhack.CONTAGION ? Shape.PACKETS : Shape.BOLT;
                BURSTS.add(new Burst(shape, -1, centre(from, 1.0f), centre(to, 1.0f), color,
                        now, shape == Shape.PACKETS ? 16 : 10, mc.level.random.nextLong()));
            }
            default -> {}
        }
    }

    /**
     * The identity check runs before the null check, so leaving a world (level turning null) also
     * empties every table and records null.
     */
    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != lastLevel) {
            SHAKES.clear();
            BURSTS.clear();
            OVERLAYS.clear();
            lastLevel = mc.level;
        }
        if (mc.level == null) return;
        long now = mc.level.getGameTime();
        // An entry expires once until <= now, so a shake stamped now..now+14 lasts 14 ticks.
        SHAKES.values().removeIf(s -> s.until <= now);
        // Entity-bound bursts also end when their target leaves the client level; chain bursts
        // (target -1) only time out.
        BURSTS.removeIf(b -> b.start + b.life <= now
                || (b.target >= 0 && mc.level.getEntity(b.target) == null));
        OVERLAYS.values().removeIf(o -> o.until <= now);
        // After a short grace period, these overlays end early once their cause is gone.
        if (mc.player != null && OVERLAYS.containsKey(Quickhack.OVERHEAT)
                && !mc.player.isOnFire() && now - OVERLAYS.get(Quickhack.OVERHEAT).start > 10)
            OVERLAYS.remove(Quickhack.OVERHEAT);
        if (mc.player != null && OVERLAYS.containsKey(Quickhack.CONTAGION)
                && !mc.player.hasEffect(MobEffects.POISON)
                && now - OVERLAYS.get(Quickhack.CONTAGION).start > 10)
            OVERLAYS.remove(Quickhack.CONTAGION);
        // Without a living player only the Blackwall overlay stays.
        if (mc.player == null || !mc.player.isAlive()) {
            OVERLAYS.keySet().removeIf(q -> q != Quickhack.BLACKWALL_GATEWAY);
        }
    }

    /**
     * Interpolated position raised to 55% of the bounding-box height.
     */
    private static Vec3 centre(Entity e, float partial) {
        return e.getPosition(partial).add(0, e.getBbHeight() * 0.55, 0);
    }

    // ----------------------------------------------------------------- world

    private static void world(RenderLevelStageEvent event) {
        // Draws once per frame at the particle stage, and skips fetching buffers when nothing is
        // queued.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || BURSTS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = mc.level.getGameTime();
        // The pose is used as given; positions are made camera-relative by subtracting eye in
        // segment and dot.
        var pose = event.getPoseStack().last();
        var bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer buffer = bufferSource.getBuffer(MonowireCableRenderer.TYPE);
        Vec3 eye = event.getCamera().getPosition();
        for (Burst b : BURSTS) {
            // Age is ticks plus partial; fade falls linearly from 1 to 0 over life, e.g. life 10
            // and age 2.5 give 0.75.
            float age = (now - b.start) + partial;
            float fade = Mth.clamp(1.0f - age / b.life, 0.0f, 1.0f);
            if (b.shape == Shape.BOLT || b.shape == Shape.PACKETS) {
                // Adding now to the seed re-rolls the zigzag every tick but keeps it steady
                // between frames of the same tick.
                if (b.shape == Shape.BOLT)
                    bolt(pose, buffer, eye, b.a, b.b, b.color, fade, b.seed + now, 0.22);
                else
                    packets(pose, buffer, eye, b.a, b.b, b.color, age / b.life);
                continue;
            }
            // A burst whose entity is gone is skipped this frame; tick removes it later.
            Entity target = mc.level.getEntity(b.target);
            if (target == null) continue;
            Vec3 at = centre(target, partial);
            switch (b.shape) {
                // now / 2 re-rolls the arcs every two ticks, so they crawl slower than bolts.
                case ARCS -> arcs(pose, buffer, eye, target, at, b.color, fade, b.seed + now / 2);
                case TENDRILS -> tendrils(pose, buffer, eye, target, at, b.color, fade, age, b.seed, now);
                default -> {}
            }
        }
        // Flushing the cable type draws the queued quads at this stage rather than later in the
        // frame.
        bufferSource.endBatch(MonowireCableRenderer.TYPE);
    }

    /** SHORT_CIRCUIT: four crackling arcs around the target's centre. */
    private static void arcs(PoseStack.Pose pose, VertexConsumer buffer, Vec3 eye,
                             Entity target, Vec3 at, int color, float fade, long seed) {
        // Endpoints fall within ±0.6 × width horizontally and ±half height vertically of the
        // centre; jagged draws from the same generator, so the seed also fixes the jitter.
        RandomSource r = RandomSource.create(seed);
        double w = target.getBbWidth() * 0.6;
        double h = target.getBbHeight() * 0.5;
        for (int i = 0; i < 4; i++) {
            Vec3 a = at.add((r.nextDouble() - 0.5) * 2 * w, (r.nextDouble() - 0.5) * 2 * h, (r.nextDouble() - 0.5) * 2 * w);
            Vec3 b = at.add((r.nextDouble() - 0.5) * 2 * w, (r.nextDouble() - 0.5) * 2 * h, (r.nextDouble() - 0.5) * 2 * w);
            jagged(pose, buffer, eye, a, b, color, fade, r, 0.09, 7, 0.022, 0.007);
        }
    }

    /** BLACKWALL_GATEWAY: seven flickering tendrils growing out of the target,
     *  plus a halo of short specks around it. */
    private static void tendrils(PoseStack.Pose pose, VertexConsumer buffer, Vec3 eye,
                                 Entity target, Vec3 at, int color, float fade,
                                 float age, long seed, long frame) {
        // shape keeps a fixed seed so directions and lengths stay stable; live is reseeded each
        // tick, so flicker, jitter and the halo change per tick.
        RandomSource shape = RandomSource.create(seed);
        RandomSource live = RandomSource.create(seed ^ (frame * 31));
        // Reach grows linearly over the first 8 ticks and then holds, e.g. width 0.6 at age 4
        // gives (1.1 + 0.6) × 0.5 = 0.85.
        double reach = (1.1 + target.getBbWidth()) * Math.min(1.0f, age / 8.0f);
        for (int i = 0; i < 7; i++) {
            // The vertical component lies in -0.35..0.55 before normalising, so tendrils lean
            // upwards.
            Vec3 dir = new Vec3((shape.nextDouble() - 0.5), shape.nextDouble() * 0.9 - 0.35,
                    (shape.nextDouble() - 0.5)).normalize();
            Vec3 mid = at.add(dir.scale(reach * (0.7 + 0.5 * shape.nextDouble())));
            // Each tendril has a 15% chance per tick to dim to a fifth.
            float flicker = live.nextFloat() < 0.15f ? 0.2f : 1.0f;
            // a wide dark red pass, then the core in the hack's colour over it
            jagged(pose, buffer, eye, at, mid, 0x5A0008, fade * flicker, live, 0.14, 8, 0.05, 0.02);
            jagged(pose, buffer, eye, at, mid, color, fade * flicker, live, 0.10, 8, 0.018, 0.006);
        }
        // the halo: short specks on a sphere around the target
        double radius = 0.45 + target.getBbWidth() * 0.8;
        // Directions come from a normalised cube sample, so specks gather slightly towards the
        // cube's corner directions.
        for (int i = 0; i < 26; i++) {
            Vec3 n = new Vec3(live.nextDouble() - 0.5, live.nextDouble() - 0.5, live.nextDouble() - 0.5).normalize();
            Vec3 p = at.add(n.scale(radius));
            Vec3 q = p.add(new Vec3(live.nextDouble() - 0.5, live.nextDouble() - 0.5, live.nextDouble() - 0.5).scale(0.18));
            segment(pose, buffer, eye, p, q, 0.012, argb(color, 0.8f * fade));
        }
    }

    /** A jagged bolt between two bodies (every leap except CONTAGION). */
    private static void bolt(PoseStack.Pose pose, VertexConsumer buffer, Vec3 eye,
                             Vec3 a, Vec3 b, int color, float fade, long seed, double spread) {
        // Twelve steps give a longer, finer zigzag than the seven of an arc.
        RandomSource r = RandomSource.create(seed);
        jagged(pose, buffer, eye, a, b, color, fade, r, spread, 12, 0.05, 0.014);
    }

    /** CONTAGION: four glowing packets travelling along an arc from a to b,
     *  over a faint line that fades as they go. */
    private static void packets(PoseStack.Pose pose, VertexConsumer buffer, Vec3 eye,
                                Vec3 a, Vec3 b, int color, float age) {
        for (int i = 0; i < 4; i++) {
            // Packets are staggered by 0.2 of progress at speed 1.6: the first arrives at 0.625 of
            // life, the last starts at 0.375 and arrives at 1.0.
            float t = age * 1.6f - i * 0.2f;
            if (t < 0 || t > 1) continue;
            // Lifts the path by a sine hump, up to 0.4 at the midpoint.
            Vec3 p = a.lerp(b, t).add(0, Math.sin(t * Math.PI) * 0.4, 0);
            // A wide faint halo, then a small bright core over it.
            dot(pose, buffer, eye, p, 0.09, argb(color, 0.3f));
            dot(pose, buffer, eye, p, 0.035, argb(color, 0.95f));
        }
        // The trace line's alpha falls from 0.25 to 0 as the packets travel.
        segment(pose, buffer, eye, a, b, 0.006, argb(color, 0.25f * (1.0f - age)));
    }

    // -------------------------------------------------------------- geometry

    private static void jagged(PoseStack.Pose pose, VertexConsumer buffer, Vec3 eye,
                               Vec3 a, Vec3 b, int color, float fade, RandomSource r,
                               double spread, int steps, double glow, double core) {
        // Splits a→b into steps equal pieces and shifts each interior point by up to ±spread/2 per
        // axis; the last point stays exact so the line meets its end. Each interior point takes
        // three doubles from r, so call order matters to the seeded results.
        Vec3 previous = a;
        for (int i = 1; i <= steps; i++) {
            Vec3 next = a.lerp(b, (double) i / steps);
            if (i < steps)
                next = next.add((r.nextDouble() - 0.5) * spread,
                        (r.nextDouble() - 0.5) * spread, (r.nextDouble() - 0.5) * spread);
            // Three quads per piece: a wide tinted glow, a thin white core, and a tinted core 1.8
            // times as wide.
            segment(pose, buffer, eye, previous, next, glow, argb(color, 0.30f * fade));
            segment(pose, buffer, eye, previous, next, core, argb(0xFFFFFF, 0.75f * fade));
            segment(pose, buffer, eye, previous, next, core * 1.8, argb(color, 0.8f * fade));
            previous = next;
        }
    }

    /** A quad along p→q of half-width {@code width} (world units), turned to
     *  face the viewer, camera-relative. */
    private static void segment(PoseStack.Pose pose, VertexConsumer buffer, Vec3 eye,
                                Vec3 p, Vec3 q, double width, int color) {
        // The cross product is perpendicular to both the segment and the line of sight; it
        // vanishes when the segment is zero-length or points at the eye, and those pieces are
        // skipped instead of normalising a zero vector.
        Vec3 side = q.subtract(p).cross(eye.subtract(p));
        if (side.lengthSqr() < 1.0e-10) return;
        side = side.normalize().scale(width);
        // The four corners go round in order p+side, q+side, q−side, p−side to form one quad.
        vertex(pose, buffer, p.add(side).subtract(eye), color);
        vertex(pose, buffer, q.add(side).subtract(eye), color);
        vertex(pose, buffer, q.subtract(side).subtract(eye), color);
        vertex(pose, buffer, p.subtract(side).subtract(eye), color);
    }

    /** A camera-facing square of half-size {@code radius}, camera-relative. */
    private static void dot(PoseStack.Pose pose, VertexConsumer buffer, Vec3 eye, Vec3 at, double radius, int color) {
        Vec3 view = eye.subtract(at).normalize();
        // The helper axis switches to x when looking nearly straight up or down, where a cross
        // with y would be close to zero.
        Vec3 right = view.cross(Math.abs(view.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize().scale(radius);
        // With view unit-length and perpendicular to right, up has the same length as right, so
        // the square is even.
        Vec3 up = right.cross(view);
        Vec3 c = at.subtract(eye);
        vertex(pose, buffer, c.subtract(right).subtract(up), color);
        vertex(pose, buffer, c.add(right).subtract(up), color);
        vertex(pose, buffer, c.add(right).add(up), color);
        vertex(pose, buffer, c.subtract(right).add(up), color);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, Vec3 p, int color) {
        buffer.addVertex(pose.pose(), (float) p.x, (float) p.y, (float) p.z).setColor(color);
    }

    /** RGB plus an alpha in 0..1 into a packed ARGB int. */
    private static int argb(int rgb, float alpha) {
        // Alpha is truncated after scaling, e.g. 0.5 gives 127; values below 0 or above 1 clamp to
        // 0 or 255.
        return (Mth.clamp((int) (alpha * 255.0f), 0, 255) << 24) | (rgb & 0x00FFFFFF);
    }

    // ----------------------------------------------------------------- model

    /** Jitters the model of an entity with a live shake: a random offset and
     *  tilt, scaled by its height and fading as the shake runs out. */
    private static void convulse(RenderLivingEvent.Pre<?, ?> event) {
        // Runs for every living entity render and does nothing without a live shake for that id.
        Shake shake = SHAKES.get(event.getEntity().getId());
        ClientLevel level = Minecraft.getInstance().level;
        if (shake == null || level == null) return;
        long now = level.getGameTime();
        // Fade runs from 1 to 0 over the shake, e.g. start 100, until 114, now 107, partial 0 give
        // 7/14 = 0.5; max(1, …) guards a zero span.
        float fade = Mth.clamp((shake.until - now - event.getPartialTick())
                / Math.max(1, shake.until - shake.start), 0, 1);
        // Seeding by id and tick keeps the jitter steady within a tick and different between
        // entities.
        RandomSource r = RandomSource.create(event.getEntity().getId() * 31L + now);
        // Strength is scaled to a 1.8-high body, so a 0.9-high entity shakes half as much.
        float s = shake.strength * fade * event.getEntity().getBbHeight() / 1.8f;
        event.getPoseStack().translate((r.nextFloat() - 0.5f) * 2 * s, r.nextFloat() * s * 0.5f,
                (r.nextFloat() - 0.5f) * 2 * s);
        event.getPoseStack().mulPose(Axis.YP.rotationDegrees((r.nextFloat() - 0.5f) * 60 * s));
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees((r.nextFloat() - 0.5f) * 40 * s));
    }

    // ---------------------------------------------------------------- screen

    private static void screen(GuiGraphics g, float partial) {
        // Nothing is drawn when the config flag is off or the camera is on another entity.
        Minecraft mc = Minecraft.getInstance();
        if (OVERLAYS.isEmpty() || mc.level == null || mc.player == null) return;
        if (!NorlatixConfig.quickhackVfx() || mc.getCameraEntity() != mc.player) return;

        long now = mc.level.getGameTime();
        // Wrapping at 72000 keeps the float time small enough to stay precise for the pulses.
        float time = (now % 72000L) + partial;
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Seeded per tick, so glitch lines and glyphs jump once per tick rather than every frame.
        RandomSource r = RandomSource.create(now * 7919L);

        for (var entry : OVERLAYS.entrySet()) {
            Overlay o = entry.getValue();
            float elapsed = (now - o.start) + partial;
            // Progress from 0 to 1 over the overlay; max(1, …) guards a zero span.
            float f = Mth.clamp(elapsed / Math.max(1, o.until - o.start), 0, 1);
            switch (entry.getKey()) {
                case SHORT_CIRCUIT -> {
                    // Quadratic fade, e.g. a quarter of full strength at the halfway point.
                    float strength = (1 - f) * (1 - f);
                    g.fill(0, 0, w, h, argb(0xE8F6FF, 0.45f * strength)); // icy white over everything
                    for (int i = 0; i < 26; i++) { // white glitch lines
                        int y = r.nextInt(h), x = r.nextInt(w), len = 20 + r.nextInt(w / 2);
                        g.fill(x, y, Math.min(w, x + len), y + 1 + r.nextInt(2), argb(0xFFFFFF, 0.5f * strength));
                    }
                    for (int i = 0; i < 4; i++) { // a few bright blocks
                        int x = r.nextInt(w), y = r.nextInt(h);
                        g.fill(x, y, x + 10 + r.nextInt(50), y + 3 + r.nextInt(8), argb(0x9AD8FF, 0.35f * strength));
                    }
                }
                case OVERHEAT -> // hot, pulsing edges
                    edges(g, w, h, 0xFF5A10, 0.30f + 0.08f * Mth.sin(time * 0.35f));
                case CONTAGION -> { // faint green wash and pulsing edges
                    g.fill(0, 0, w, h, argb(0x4FB030, 0.05f));
                    edges(g, w, h, 0x4FD030, 0.26f + 0.10f * Mth.sin(time * 0.18f));
                }
                case BLACKWALL_GATEWAY -> { // red wash building up, dark edges, glyphs and scanlines
                    // Builds up over the first 10 ticks, independent of the overlay's length.
                    float strength = Math.min(1.0f, elapsed / 10.0f);
                    g.fill(0, 0, w, h, argb(0x8A0010, 0.12f + 0.30f * strength));
                    edges(g, w, h, 0x30000A, 0.70f * strength);
                    for (int i = 0; i < 40; i++) { // random glyphs scattered over the screen
                        String glyph = String.valueOf(GLYPHS.charAt(r.nextInt(GLYPHS.length())));
                        g.drawString(mc.font, glyph, r.nextInt(w), r.nextInt(h),
                                argb(r.nextFloat() < 0.2f ? 0xFFFFFF : 0xFF2040, 0.9f * strength), false);
                    }
                    for (int i = 0; i < 3; i++) { // broken scanlines
                        int y = r.nextInt(h);
                        g.fill(0, y, w, y + 2 + r.nextInt(6), argb(0xFF1030, 0.25f * strength));
                    }
                }
                default -> {}
            }
        }
    }

    /** A feathered frame of bands along the screen edges, fading inwards. */
    private static void edges(GuiGraphics g, int w, int h, int rgb, float strength) {
        int bands = 14;
        // The band width is the short side over 56, at least 1, so 14 bands cover a quarter of it,
        // e.g. height 240 gives 4-pixel bands over 56 pixels.
        int step = Math.max(1, Math.min(w, h) / 56);
        for (int i = 0; i < bands; i++) {
            // E.g. band 7 of 14 gets (1 − 0.5)² = 0.25 of the strength.
            float a = strength * (1 - (float) i / bands) * (1 - (float) i / bands); // quadratic falloff towards the centre
            int c = argb(rgb, a);
            int inset = i * step;
            g.fill(inset, inset, w - inset, inset + step, c); // top
            g.fill(inset, h - inset - step, w - inset, h - inset, c); // bottom
            // The side bands start below the top band and end above the bottom one, so corners are
            // not painted twice.
            g.fill(inset, inset + step, inset + step, h - inset - step, c); // left
            g.fill(w - inset - step, inset + step, w - inset, h - inset - step, c); // right
        }
    }
}
