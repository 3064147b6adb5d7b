/*
 * Keeps a trail of baked afterimages for each player with an active Sandevistan, and draws both
 * those echoes and the live, time-immune players into the render targets it is given. Each frame,
 * prepare runs first. It ticks every active player's Trail, whose AfterimageDistance decides from
 * distance travelled and the history slot when to bake a new Echo, and it prunes expired echoes,
 * finished trails and unused proxy entities. renderEchoes then replays the baked meshes and wires,
 * and renderLive renders immune players directly. All passes share the static BUFFERS and the
 * PROXIES map of proxy entities keyed by entity id.
 */
package com.norlatix.client.sandevistan;

import com.norlatix.client.monowire.MonowireCableRenderer;
import com.norlatix.client.monowire.MonowireClient;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class SandevistanAfterimages {
    /**
     * Trails are keyed by entity id. A trail stays after its player stops being active, until its
     * last echo's frame is no longer alive.
     */
    private static final Map<Integer, Trail> TRAILS = new HashMap<>();
    /**
     * Holds one proxy entity per source player id, reused across frames by both capture and draw,
     * which pose it from a snapshot before each render.
     */
    private static final Map<Integer, AfterimagePlayerEntity> PROXIES = new HashMap<>();
    /**
     * Shared immediate buffer source. Every drawing method calls endBatch itself, so its queued
     * geometry is flushed before that method returns.
     */
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(512));
    /**
     * The level the stored trails belong to. prepare clears everything when the client's level
     * changes, since the stored ids and proxies refer to entities of the old level.
     */
    private static ClientLevel level;

    /**
     * A baked afterimage: the snapshot it was posed from, the timeline frame that gives its color
     * and whether it is still alive, the prebuilt mesh, and its wire point lists.
     */
    private record Echo(AfterimageSnapshot snapshot, AfterimageTimeline.Frame frame, ContraptionMesh mesh, List<Vec3[]> wires) {}

    public static boolean hasTrails() {
        return !TRAILS.isEmpty();
    }

    public static void clear() {
        TRAILS.clear();
        PROXIES.clear();
        level = null;
    }

    /**
     * Must run before renderEchoes in a frame, because it both adds new echoes and drops stale
     * state. Invisible and spectating players count as inactive, so their trails stop growing and
     * run out.
     */
    static void prepare(RenderLevelStageEvent event) {
        var mc = Minecraft.getInstance();
        if (mc.level != level) { clear(); level = mc.level; }
        float tickDelta = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Set<Integer> active = new HashSet<>();
        for (var p : mc.level.players()) if (SandevistanClient.isActive(p) && !p.isInvisible() && !p.isSpectator()) {
            active.add(p.getId());
            // The trail is sampled at the partial-tick position, so echo spacing follows the
            // interpolated motion that is drawn.
            TRAILS.computeIfAbsent(p.getId(), ignored -> new Trail()).tick(p, p.getPosition(tickDelta), tickDelta);
        }
        // Expired echoes are removed first, so the next step can tell which trails are empty.
        TRAILS.values().forEach(t -> t.echoes.removeIf(e -> !e.frame.alive()));
        // A trail is dropped only when its player is inactive and it has no echoes left.
        TRAILS.entrySet().removeIf(e -> !active.contains(e.getKey()) && e.getValue().echoes.isEmpty());
        // A proxy survives while its id still has a trail or an active player.
        PROXIES.keySet().removeIf(id -> !TRAILS.containsKey(id) && !active.contains(id));
    }

    /**
     * Returns whether any nonempty mesh or wire was drawn. Culling uses a cube of half-size mesh
     * radius plus 0.5 around the echo origin, so a radius of 1.2 gives a 3.4-block cube.
     */
    static boolean renderEchoes(RenderLevelStageEvent event, RenderTarget target) {
        SandevistanRenderTypes.target(target);
        boolean drawn = false;
        for (var entry : TRAILS.entrySet()) {
            // Expired echoes are pruned again before drawing, so no echo is drawn after its frame
            // stops being alive.
            entry.getValue().echoes.removeIf(e -> !e.frame.alive());
            for (Echo echo : entry.getValue().echoes) {
                // Called for every remaining echo, whether or not it passes the frustum test.
                EchoCache.keep(echo.mesh);
                Vec3 o = echo.snapshot.position();
                double r = echo.mesh.radius() + 0.5;
                if (event.getFrustum().isVisible(new AABB(o.x - r, o.y - r, o.z - r, o.x + r, o.y + r, o.z + r))) {
                    var stack = event.getPoseStack();
                    Vec3 cam = event.getCamera().getPosition();
                    stack.pushPose();
                    try {
                        // The mesh was baked with an identity pose relative to the proxy, so only
                        // the camera-relative translation is applied here.
                        stack.translate(o.x - cam.x, o.y - cam.y, o.z - cam.z);
                        EchoCache.draw(echo.mesh, stack.last(), BUFFERS, echo.frame.color(), true);
                        drawn |= echo.mesh.vertexCount() > 0;
                    } finally { stack.popPose(); }
                    // Wires take the echo frame's color through the render context, which drawWire
                    // reads to pick a palette render type.
                    if (!echo.wires.isEmpty()) try (var ignored = AfterimageRenderContext.pushPalette(echo.frame.color())) {
                        for (Vec3[] wire : echo.wires) drawn |= drawWire(event, wire);
                    }
                }
            }
        }
        BUFFERS.endBatch();
        return drawn;
    }

    /**
     * Draws only when a target is given and the local player is inside a field. The camera player
     * in first person goes through drawCameraPlayer with its current wires; every other immune
     * player goes through draw with a fresh full-opacity snapshot.
     */
    static boolean renderLive(RenderLevelStageEvent event, RenderTarget target) {
        SandevistanRenderTypes.target(target);
        var mc = Minecraft.getInstance(); float td = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float time = (float) SandevistanClient.visualTimeAt((Entity) null, td); boolean drawn = false;
        if (target == null || !SandevistanClient.isLocalInsideSandevistanField()) return false;
        for (var player : mc.level.players()) if (SandevistanClient.isImmune(player) && !player.isInvisible() && !player.isSpectator()) {
            if (player == event.getCamera().getEntity() && mc.options.getCameraType().isFirstPerson()) {
                try (var ignored = AfterimageRenderContext.push(0xFFFFFF, 1f)) { drawn |= drawCameraPlayer(event, player, td); for (var wire : MonowireClient.currentWires(player, td)) drawn |= drawWire(event, wire); }
            } else drawn |= draw(event, player, AfterimageSnapshot.capture(player, player.getPosition(td), 0xFFFFFF, 1f, time, td), false);
        }
        return drawn;
    }

    /**
     * Draws the camera's own body only when the animation manager shows the third-person model and
     * its first-person transition is complete. The first-person pass flag is forced on for the
     * render, then restored along with the pose even if rendering throws.
     */
    private static boolean drawCameraPlayer(RenderLevelStageEvent event, AbstractClientPlayer player, float td) {
        var access = PlayerAnimationAccess.getPlayerAnimManager(player);
        if (access.getFirstPersonMode() != FirstPersonMode.THIRD_PERSON_MODEL || access.getFirstPersonTransitionProgress() != 1f) return false;
        boolean prior = FirstPersonMode.isFirstPersonPass(); var stack = event.getPoseStack(); stack.pushPose();
        try {
            FirstPersonMode.setFirstPersonPass(true);
            Vec3 relative = player.getPosition(td).subtract(event.getCamera().getPosition());
            stack.translate(relative.x, relative.y, relative.z);
            Minecraft.getInstance().getEntityRenderDispatcher().render(player, 0, 0, 0, player.yBodyRot, td, stack, layer -> BUFFERS.getBuffer(SandevistanRenderTypes.map(layer)), Minecraft.getInstance().getEntityRenderDispatcher().getPackedLightCoords(player, td));
            BUFFERS.endBatch(); return true;
        } finally { FirstPersonMode.setFirstPersonPass(prior); stack.popPose(); }
    }

    /**
     * Poses the source's proxy from the snapshot and renders it at full brightness, either tinted
     * by a palette color or at the snapshot's opacity. It then draws the snapshot's wires from the
     * proxy's sockets and grips, and returns false only when the proxy box is outside the frustum.
     */
    private static boolean draw(RenderLevelStageEvent event, AbstractClientPlayer source, AfterimageSnapshot echo, boolean palette) {
        var mc = Minecraft.getInstance(); var proxy = PROXIES.computeIfAbsent(source.getId(), ignored -> new AfterimagePlayerEntity(source));
        Vec3 camera = event.getCamera().getPosition();
        proxy.apply(echo);
        if (!event.getFrustum().isVisible(proxy.getBoundingBox())) return false;
        int color = echo.color();
        try (var ctx = palette ? AfterimageRenderContext.pushPalette(color) : AfterimageRenderContext.push(color, echo.opacity())) {
            // Palette draws keep full alpha; otherwise the opacity goes through the shader color,
            // which the outer finally resets to white.
            RenderSystem.setShaderColor(1, 1, 1, palette ? 1 : echo.opacity());
            var stack = event.getPoseStack(); stack.pushPose();
            try {
                stack.translate(echo.position().x - camera.x, echo.position().y - camera.y, echo.position().z - camera.z);
                mc.getEntityRenderDispatcher().render(proxy, 0, 0, 0, echo.yBodyRot(), proxy.renderTickDelta(echo), stack, layer -> BUFFERS.getBuffer(palette ? SandevistanRenderTypes.palette(layer, color) : SandevistanRenderTypes.map(layer)), LightTexture.FULL_BRIGHT);
                BUFFERS.endBatch();
            } finally { stack.popPose(); }
            for (Vec3[] wire : echo.wires().points(proxy.wireSockets, proxy.wireGrips)) drawWire(event, wire);
            return true;
        } finally { RenderSystem.setShaderColor(1, 1, 1, 1); }
    }

    /**
     * Fewer than two points form no curve. Without a context, or with one not in palette mode, the
     * cable uses the mapped render type.
     */
    private static boolean drawWire(RenderLevelStageEvent event, Vec3[] points) {
        if (points == null || points.length < 2) return false;
        var ctx = AfterimageRenderContext.current(); var type = ctx != null && ctx.palette() ? SandevistanRenderTypes.palette(MonowireCableRenderer.TYPE, ctx.color()) : SandevistanRenderTypes.map(MonowireCableRenderer.TYPE);
        MonowireCableRenderer.curve(event.getPoseStack().last(), BUFFERS.getBuffer(type), points, event.getCamera().getPosition());
        BUFFERS.endBatch(); return true;
    }

    /**
     * Renders the posed proxy with a fresh PoseStack into a mesh builder, so the mesh is relative
     * to the proxy. captureOrigin is set only during this render and is cleared even if it throws.
     */
    private static Echo capture(AbstractClientPlayer player, AfterimageSnapshot snapshot, AfterimageTimeline.Frame frame) {
        var proxy = PROXIES.computeIfAbsent(player.getId(), ignored -> new AfterimagePlayerEntity(player)); proxy.apply(snapshot); proxy.captureOrigin = snapshot.position();
        var builder = new ContraptionMesh.Builder();
        try (var ignored = AfterimageRenderContext.pushPalette(frame.color())) {
            Minecraft.getInstance().getEntityRenderDispatcher().render(proxy, 0, 0, 0, snapshot.yBodyRot(), proxy.renderTickDelta(snapshot), new PoseStack(), builder, LightTexture.FULL_BRIGHT);
            var wires = snapshot.wires().points(proxy.wireSockets, proxy.wireGrips); return new Echo(snapshot, frame, builder.build(), wires);
        } finally { proxy.captureOrigin = null; }
    }

    private static final class Trail {
        private final Deque<Echo> echoes = new ArrayDeque<>(); private final AfterimageDistance distance = new AfterimageDistance(); private long generation = -1;
        private void tick(AbstractClientPlayer player, Vec3 position, float tickDelta) {
            // The history timeline supplies, per player UUID, the current slot, a generation and
            // the frame.
            var timeline = SandevistanHistory.TIMELINE; var id = player.getUUID(); long slot = timeline.slot(id), currentGeneration = timeline.generation(id);
            // A new generation restarts spacing, so the next sample only records the previous
            // position.
            if (generation != currentGeneration) { generation = currentGeneration; distance.reset(); }
            Vec3 origin = distance.sample(slot, position); if (origin == null) return;
            var frame = timeline.frame(id);
            var snapshot = AfterimageSnapshot.capture(player, origin, frame.color(), 1f, (float) frame.time(), tickDelta);
            Echo echo = SandevistanAfterimages.capture(player, snapshot, frame);
            // The echo is registered at a cost of its vertex count plus 12 per wire point. A
            // 900-vertex mesh with one 10-point wire counts 1020.
            echoes.addLast(echo); timeline.add(frame, echo.mesh.vertexCount() + echo.wires.stream().mapToInt(wire -> wire.length * 12).sum());
        }
    }

    static final class AfterimageDistance {
        private Vec3 previous, direction = Vec3.ZERO; private double distance; private long emitted = -1;
        Vec3 sample(long slot, Vec3 position) {
            // The first sample after a reset only stores the position.
            if (previous == null) { previous = position; return null; }
            Vec3 delta = position.subtract(previous); previous = position; double length = delta.length();
            // large jumps (teleports) restart the spacing instead of spawning echoes
            if (length > 8) { distance = 0; direction = Vec3.ZERO; return null; }
            // Steps below 1.0E-5 add no distance and keep the last direction, so standing still
            // accumulates nothing.
            if (length > 1.0E-5) { distance += length; direction = delta.scale(1 / length); }
            // At most one echo is emitted per history slot, and only once 0.86 blocks have
            // accumulated. With steps of 0.5, the third call emits and carries over 1.0 % 0.86 =
            // 0.14.
            if (slot < 0 || slot == emitted || distance < 0.86) return null;
            // The echo sits 0.4 blocks behind the current position along the last movement
            // direction.
            emitted = slot; distance %= 0.86; return position.subtract(direction.scale(0.4));
        }
        void reset() { previous = null; direction = Vec3.ZERO; distance = 0; emitted = -1; }
    }
}
