package com.norlatix.client.monowire;

import com.norlatix.client.cyberware.ArmInput;
import com.norlatix.client.sandevistan.AfterimagePlayerEntity;
import com.norlatix.client.sandevistan.AfterimageRenderContext;
import com.norlatix.client.sandevistan.SandevistanClient;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.monowire.MonowireAnchors;
import com.norlatix.monowire.MonowireImplant;
import com.norlatix.monowire.MonowireObstacles;
import com.norlatix.monowire.MonowirePhysics;
import com.norlatix.monowire.MonowireState;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side monowire state: the toggle key, the hold-to-charge Attack input while both wires
 * are deployed, the per-arm wire simulation, and the wire renderer.
 */
public final class MonowireClient {
    /** Toggles the arm implant input. */
    public static final KeyMapping TOGGLE = new KeyMapping("key.norlatix.monowire",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_R, "key.categories.norlatix");

    /**
     * Wire state is kept separately for each player and each arm, so one player's two wires never
     * share a simulation.
     */
    private record Key(UUID player, HumanoidArm side) {}

    /** Wire views currently remembered per player and arm, with their simulation state. */
    private static final Map<Key, View> VIEWS = new HashMap<>();

    /** The level the views belong to; a different level clears them. */
    private static Object levelIdentity;

    /**
     * Each arm's box in the camera space it was last drawn in. Unlike a world position it stays
     * valid when the view turns, so first-person reprojects it through the current camera.
     */
    private static final Map<HumanoidArm, MonowireObstacles.Box> CAMERA_ARMS = new EnumMap<>(HumanoidArm.class);
    /**
     * This starts far in the past, so drawnArms treats the arm boxes as stale until the first
     * capture is taken.
     */
    private static long cameraArmsTick = -100L;

    /** How many ticks Attack must be held before the wires start charging. */
    public static final int HOLD_TICKS = 5;

    /** Attack hold state while both wires are deployed. */
    private static boolean holding;
    /**
     * charging is set once a CHARGE packet has been sent. held counts the client ticks Attack has
     * been down since press().
     */
    private static boolean charging;
    private static int held;

    /** Registers the toggle key and the client event listeners. */
    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(TOGGLE));
        modBus.addListener(MonowireWristRenderer::reload);
        MonowireAnimation.register();
        NeoForge.EVENT_BUS.addListener(MonowireClient::tick);
        NeoForge.EVENT_BUS.addListener(MonowireClient::world);
        // Views are also cleared in tick() when the level object changes. This listener covers
        // leaving the server.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> VIEWS.clear());
    }

    /** One implant's wire: its own physics, feed, and captured anchors. */
    private static final class View {
        final HumanoidArm side;

        View(HumanoidArm side) {
            this.side = side;
        }

        final MonowirePhysics physics = new MonowirePhysics();
        double feed;
        int stroke;
        /**
         * Integer.MIN_VALUE never equals a tickCount, so a new view simulates on its first pass.
         */
        int lastEntityTick = Integer.MIN_VALUE;

        /** Socket and grip as last captured, in camera space and in world space. */
        Vec3 cameraSocket;
        Vec3 cameraGrip;
        Vec3 worldSocket;
        Vec3 worldGrip;
        /**
         * This starts far in the past, so root() and grip() use the wrist and grip anchors until a
         * capture is at most 2 game ticks old.
         */
        long captureTick = -100L;

        /** Render frame the captures were taken on: first-person trusts nothing older. */
        long socketFrame = -1L;
        /**
         * renderFrame starts at 0 and is incremented before anything is drawn, so -1 never counts
         * as captured this frame.
         */
        long gripFrame = -1L;
    }

    /** Enough of the wire curve to draw it somewhere else: its socket-relative points, and the grip. */
    public record WireSnapshot(boolean held, List<Vec3> offsets) {
        public WireSnapshot {
            // The copy keeps the snapshot from changing if the caller's list changes later.
            offsets = List.copyOf(offsets);
        }

        /** The curve placed at a socket: a held wire is rebuilt to the grip, a released one keeps its offsets. */
        public Vec3[] points(Vec3 socket, Vec3 grip) {
            if (held && grip != null) {
                return MonowireRenderCurve.held(socket, grip, new Vec3(0, -1, 0));
            }
            return offsets.stream().map(socket::add).toArray(Vec3[]::new);
        }
    }

    /** This arm's released curve relative to its socket, or null when no wire is out. */
    public static WireSnapshot snapshot(AbstractClientPlayer player, HumanoidArm side, float tick) {
        View v = VIEWS.get(new Key(player.getUUID(), side));
        if (v == null || v.feed <= 0 || !v.physics.initialized()
                || !MonowireImplant.hasHardware(player, side) || !MonowireAnimation.outletOpen(player, side)) {
            return null;
        }
        Vec3 socket = root(player, v);
        // The offsets are stored relative to the socket so that points() can replay the curve at
        // any other socket position.
        Vec3[] points = MonowireRenderCurve.released(v.physics, socket, tick);
        return new WireSnapshot(MonowireAnimation.gripping(player, side),
                Arrays.stream(points).map(p -> p.subtract(socket)).toList());
    }

    /** Every wire the player currently shows, as drawn this frame. */
    public static List<Vec3[]> currentWires(AbstractClientPlayer player, float tick) {
        ArrayList<Vec3[]> wires = new ArrayList<>();
        for (HumanoidArm side : HumanoidArm.values()) {
            Vec3[] wire = currentWire(player, side, tick);
            if (wire != null) {
                wires.add(wire);
            }
        }
        return List.copyOf(wires);
    }

    /** One arm's wire as the renderer draws it, or null when it is not on screen. */
    private static Vec3[] currentWire(AbstractClientPlayer player, HumanoidArm side, float tick) {
        View v = VIEWS.get(new Key(player.getUUID(), side));
        if (v == null || v.feed <= 0 || !v.physics.initialized()
                || !MonowireImplant.hasHardware(player, side) || !MonowireAnimation.outletOpen(player, side)) {
            return null;
        }
        boolean held = MonowireAnimation.gripping(player, side);
        // A first-person capture from an older frame was taken through a camera that may have
        // turned since. In that case the wire is hidden rather than drawn in the wrong place.
        if (firstPerson(player) && (v.socketFrame != renderFrame || (held && v.gripFrame != renderFrame))) {
            return null;
        }
        // In first person the sag follows the camera's own down direction rather than world down.
        Vec3 down = firstPerson(player)
                ? MonowireProjection.toWorld(new Vec3(0, -1, 0), Minecraft.getInstance().gameRenderer.getMainCamera())
                : new Vec3(0, -1, 0);
        return held
                ? MonowireRenderCurve.held(root(player, v), grip(player, v), down)
                : MonowireRenderCurve.released(v.physics, root(player, v), tick);
    }

    private static View view(AbstractClientPlayer player, HumanoidArm side) {
        return VIEWS.computeIfAbsent(new Key(player.getUUID(), side), k -> new View(side));
    }

    private static boolean firstPerson(AbstractClientPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        return mc.getCameraEntity() == player && mc.options.getCameraType().isFirstPerson();
    }

    public static boolean pairDeployed(Player p) {
        return MonowireImplant.deployed(p, HumanoidArm.RIGHT) && MonowireImplant.deployed(p, HumanoidArm.LEFT);
    }

    /** Begins a potential hold. */
    public static void press() {
        // A repeated press while already holding does not restart the count.
        if (!holding) {
            holding = true;
            charging = false;
            held = 0;
        }
    }

    /** Advances the Attack hold: charges once held long enough, fires or cancels on release. */
    private static void hold(Minecraft mc) {
        if (!holding) {
            return;
        }
        // A charge cannot be released normally once the player is gone, a screen is open or the
        // pair is no longer deployed. CANCEL is only sent while a player exists.
        if (mc.player == null || mc.screen != null || !pairDeployed(mc.player)) {
            // Cancel a charge that can no longer be released normally.
            if (charging && mc.player != null) {
                send(ImplantPackets.Arm.CANCEL);
            }
            charging = false;
            holding = false;
            return;
        }
        if (mc.options.keyAttack.isDown()) {
            // CHARGE is first sent on the fifth tick held. Until the server's state shows CHARGE,
            // it is resent on every even count (6, 8, 10, ...).
            if (++held >= HOLD_TICKS && (!charging || (!charged(mc.player) && held % 2 == 0))) {
                charging = true;
                send(ImplantPackets.Arm.CHARGE);
            }
        } else {
            // RELEASE needs the server-side state to confirm the charge. A tap shorter than
            // HOLD_TICKS never charges and only sends ACT.
            if (charging && charged(mc.player)) {
                // Fully charged: release it.
                send(ImplantPackets.Arm.RELEASE);
            } else {
                // Not fully charged: cancel any charge, then send the plain arm action.
                if (charging) {
                    send(ImplantPackets.Arm.CANCEL);
                }
                PacketDistributor.sendToServer(ImplantPackets.Arm.of(ImplantPackets.Arm.ACT, mc.player.getMainArm()));
            }
            charging = false;
            holding = false;
        }
    }

    private static boolean charged(Player p) {
        // Only the right arm's state is read to decide whether the pair is charged.
        return MonowireImplant.state(p, HumanoidArm.RIGHT).action() == MonowireState.CHARGE;
    }

    private static void send(int action) {
        PacketDistributor.sendToServer(new ImplantPackets.Arm(action, 0));
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // This compares object identity, so any new level object, even the same world reloaded,
        // drops every view.
        if (levelIdentity != mc.level) {
            VIEWS.clear();
            levelIdentity = mc.level;
        }
        // The hold count does not advance while paused. Toggle clicks are still drained below.
        if (!mc.isPaused()) {
            hold(mc);
        }
        // Drain clicks even while a screen is open, so they don't fire once it closes.
        while (TOGGLE.consumeClick()) {
            if (mc.player != null && mc.screen == null) {
                ArmInput.toggle();
            }
        }
        if (mc.level == null || mc.isPaused()) {
            return;
        }
        // Drop views whose player left or no longer has the hardware on that arm.
        VIEWS.keySet().removeIf(key -> mc.level.players().stream()
                .noneMatch(p -> p.getUUID().equals(key.player()) && MonowireImplant.hasHardware(p, key.side())));
        for (AbstractClientPlayer player : mc.level.players()) {
            MonowireAnimation.update(player);
            for (HumanoidArm side : HumanoidArm.values()) {
                if (!MonowireImplant.hasHardware(player, side)) {
                    continue;
                }
                View v = view(player, side);
                // Simulate once per entity tick.
                if (v.lastEntityTick == player.tickCount) {
                    continue;
                }
                v.lastEntityTick = player.tickCount;
                // Deployment ramps the feed instead of snapping it.
                boolean deployed = MonowireImplant.deployed(player, side);
                if (!deployed) {
                    // Recall resets any slash in progress.
                    v.physics.cancelSlash();
                }
                // The feed moves by 0.125 per entity tick: stowed to full, or full to stowed,
                // takes 8 ticks. The clamp keeps it within 0 to 1.
                v.feed = Math.clamp(v.feed + (deployed ? 0.125 : -0.125), 0, 1);
                MonowireState state = MonowireImplant.state(player, side);
                int stroke = state.stroke();
                // A new stroke starts a slash; an idle arm stops its slash once the other arm strikes.
                if (deployed && stroke != v.stroke && stroke > 0
                        && (state.action() == MonowireState.LASH || state.action() == MonowireState.CROSS)) {
                    // A stroke starts a slash only once, because v.stroke is updated to the new
                    // value below.
                    v.physics.slash(player.getLookAngle(), side == HumanoidArm.LEFT, stroke,
                            state.action() == MonowireState.CROSS
                                    ? MonowirePhysics.Lash.CROSS
                                    : MonowirePhysics.Lash.of(stroke));
                } else if (state.action() == MonowireState.IDLE && v.physics.slashing()
                        && stroke == v.stroke && otherStarted(player, side)) {
                    v.physics.cancelSlash();
                }
                v.physics.aim(player.getLookAngle(), player.getYRot());
                // Obstacles around the arm; the wire only straightens toward the hand while not slashing.
                v.physics.bodies(MonowireObstacles.of(player, side, !v.physics.slashing(), 1,
                        drawnArms(player)));
                // This is recorded even while not deployed, so a stroke seen during recall does
                // not start a slash after redeploying.
                v.stroke = stroke;
                // Fully stowed wires are not simulated.
                if (v.feed > 0) {
                    // A held wire ends at the grip. A null grip lets the wire hang free.
                    v.physics.tick(root(player, v), v.feed,
                            MonowireAnimation.gripping(player, side) ? grip(player, v) : null, mc.level);
                }
            }
        }
    }

    /** Whether the opposite arm is striking. */
    private static boolean otherStarted(AbstractClientPlayer player, HumanoidArm side) {
        return ArmHardware.striking(player, side.getOpposite());
    }

    /**
     * The wire socket: a recent capture (through the current camera in first-person), otherwise
     * the wrist anchor.
     */
    private static Vec3 root(AbstractClientPlayer player, View v) {
        Minecraft mc = Minecraft.getInstance();
        // A capture older than 2 game ticks is ignored. In first person the camera-space socket is
        // reprojected through the current camera, so it follows view turns made since the capture.
        if (player.level().getGameTime() - v.captureTick <= 2) {
            if (firstPerson(player) && v.cameraSocket != null) {
                return mc.gameRenderer.getMainCamera().getPosition()
                        .add(MonowireProjection.toWorld(v.cameraSocket, mc.gameRenderer.getMainCamera()));
            }
            if (v.worldSocket != null) {
                return v.worldSocket;
            }
        }
        return MonowireAnchors.wrist(player, v.side);
    }

    private static Vec3 grip(AbstractClientPlayer player, View view) {
        Minecraft mc = Minecraft.getInstance();
        if (player.level().getGameTime() - view.captureTick <= 2) {
            if (firstPerson(player) && view.cameraGrip != null) {
                return mc.gameRenderer.getMainCamera().getPosition()
                        .add(MonowireProjection.toWorld(view.cameraGrip, mc.gameRenderer.getMainCamera()));
            }
            if (view.worldGrip != null) {
                return view.worldGrip;
            }
        }
        return MonowireAnchors.grip(player, view.side);
    }

    /**
     * Captures the local first-person arm's first cuboid as a camera-space box, for use as a wire
     * obstacle.
     */
    public static void captureArm(AbstractClientPlayer player, HumanoidArm side, ModelPart arm, PoseStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // Only the local player's first-person arm is captured, and never while an afterimage
        // renders.
        if (mc.player != player || !firstPerson(player)
                || AfterimageRenderContext.isRendering() || mc.level == null) {
            return;
        }
        float[] c = null;
        ArrayList<float[]> cubes = new ArrayList<>();
        // An empty path with index 0 picks the part's own first cuboid, not one from a child part.
        // The fresh PoseStack leaves the caller's stack untouched.
        arm.visit(new PoseStack(), (pose, path, index, cube) -> {
            if (path.isEmpty() && index == 0) {
                cubes.add(new float[]{cube.minX, cube.minY, cube.minZ, cube.maxX, cube.maxY, cube.maxZ});
            }
        });
        if (cubes.isEmpty()) {
            return;
        }
        c = cubes.get(0);
        stack.pushPose();
        try {
            arm.translateAndRotate(stack);
            Matrix4f m = stack.last().pose();
            Vector3f center = m.transformPosition(new Vector3f(
                    (c[0] + c[3]) / 32, (c[1] + c[4]) / 32, (c[2] + c[5]) / 32));
            // Transformed directions keep the pose's scale. They are normalised for the axes, and
            // their lengths scale the half extents.
            Vector3f x = m.transformDirection(new Vector3f(1, 0, 0));
            Vector3f y = m.transformDirection(new Vector3f(0, 1, 0));
            Vector3f z = m.transformDirection(new Vector3f(0, 0, 1));
            Camera camera = mc.gameRenderer.getMainCamera();
            // The box is stored in camera space so it stays valid when the view turns before the
            // next tick reads it.
            CAMERA_ARMS.put(side, new MonowireObstacles.Box(
                    MonowireProjection.toCamera(new Vec3(center.x, center.y, center.z), camera),
                    MonowireProjection.toCamera(new Vec3(x.x, x.y, x.z).normalize(), camera),
                    MonowireProjection.toCamera(new Vec3(y.x, y.y, y.z).normalize(), camera),
                    MonowireProjection.toCamera(new Vec3(z.x, z.y, z.z).normalize(), camera),
                    new Vec3((c[3] - c[0]) / 32 * x.length(), (c[4] - c[1]) / 32 * y.length(),
                            (c[5] - c[2]) / 32 * z.length())));
            cameraArmsTick = mc.level.getGameTime();
        } finally {
            // Popping in finally keeps the caller's stack balanced even if the transform throws.
            stack.popPose();
        }
    }

    /** The captured arm boxes reprojected to world space through the current camera, or null when not fresh first-person. */
    private static List<MonowireObstacles.Box> drawnArms(AbstractClientPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != player || !firstPerson(player) || mc.level == null
                || mc.level.getGameTime() - cameraArmsTick > 2 || CAMERA_ARMS.isEmpty()) {
            // Null rather than an empty list signals that there are no captured arms to pass on.
            return null;
        }
        Camera camera = mc.gameRenderer.getMainCamera();
        ArrayList<MonowireObstacles.Box> out = new ArrayList<>();
        for (MonowireObstacles.Box b : CAMERA_ARMS.values()) {
            // Only the centre is a position and needs the camera position added. The axes are
            // directions.
            out.add(new MonowireObstacles.Box(camera.getPosition().add(MonowireProjection.toWorld(b.center(), camera)),
                    MonowireProjection.toWorld(b.x(), camera),
                    MonowireProjection.toWorld(b.y(), camera),
                    MonowireProjection.toWorld(b.z(), camera),
                    b.half()));
        }
        return out;
    }

    /** Captures the socket or grip position this frame's model placed, relative to the camera. */
    public static void capture(AbstractClientPlayer player, HumanoidArm side, Vec3 relative,
            boolean firstHand, boolean isGrip) {
        Minecraft mc = Minecraft.getInstance();
        // An afterimage keeps its own world-space captures, offset from its captureOrigin when set
        // and from the camera otherwise.
        if (player instanceof AfterimagePlayerEntity echo) {
            if (relative == null || !AfterimageRenderContext.isRendering()) {
                return;
            }
            Vec3 world = relative.add(echo.captureOrigin != null ? echo.captureOrigin
                    : mc.gameRenderer.getMainCamera().getPosition());
            (isGrip ? echo.wireGrips : echo.wireSockets).put(side, world);
            return;
        }
        // Captures made while an afterimage renders don't belong to a live player.
        if (AfterimageRenderContext.isRendering()) {
            return;
        }
        // Only the entity actually in the level may store a capture under its UUID.
        if (relative == null || mc.level == null
                || mc.level.getPlayerByUUID(player.getUUID()) != player) {
            return;
        }
        Camera camera = mc.gameRenderer.getMainCamera();
        float tick = mc.getTimer().getGameTimeDeltaPartialTick(false);
        // A first-hand capture is in hand-render space and needs the projection ratio to reach
        // world offsets. Other captures are already camera-relative world offsets.
        Vec3 projected = firstHand
                ? MonowireProjection.handToWorld(relative, camera, MonowireProjection.ratio(tick))
                : relative;
        Vec3 world = projected.add(camera.getPosition());
        // Ignore captures more than four blocks from the player's eyes.
        if (world.distanceToSqr(player.getEyePosition(tick)) > 16) {
            return;
        }
        View v = view(player, side);
        // Socket and grip get separate frame stamps, so each one's freshness is checked on its
        // own.
        if (isGrip) {
            v.worldGrip = world;
            v.gripFrame = renderFrame;
        } else {
            v.worldSocket = world;
            v.socketFrame = renderFrame;
        }
        // The camera-space copy is only read back in first person.
        if (firstPerson(player)) {
            if (isGrip) {
                v.cameraGrip = MonowireProjection.toCamera(projected, camera);
            } else {
                v.cameraSocket = MonowireProjection.toCamera(projected, camera);
            }
        }
        // Socket and grip share one capture tick, so either capture keeps both stored values fresh
        // for 2 ticks.
        v.captureTick = player.level().getGameTime();
    }

    /** Counts rendered frames, so first-person only trusts captures taken on the current frame. */
    private static long renderFrame;

    private static void world(RenderLevelStageEvent event) {
        // AFTER_SKY runs once per level render before the wires are drawn. Captures made during
        // this frame therefore carry the new number.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            renderFrame++;
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(MonowireCableRenderer.TYPE);
        float tick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        for (AbstractClientPlayer player : mc.level.players()) {
            // First-person wires are drawn by firstPerson(Camera, float, PoseStack).
            if (firstPerson(player)) {
                continue;
            }
            drawPlayer(player, event.getPoseStack(), event.getCamera(), tick, consumer);
        }
        // Ending the batch here draws the wires now instead of with later geometry.
        buffers.endBatch(MonowireCableRenderer.TYPE);
    }

    /** Draws the camera player's wires for the first-person view. */
    public static void firstPerson(Camera camera, float tick, PoseStack stack) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !(mc.getCameraEntity() instanceof AbstractClientPlayer player)
                || !firstPerson(player)) {
            return;
        }
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        drawPlayer(player, stack, camera, tick, buffers.getBuffer(MonowireCableRenderer.TYPE));
        buffers.endBatch(MonowireCableRenderer.TYPE);
    }

    private static void drawPlayer(AbstractClientPlayer player, PoseStack stack, Camera viewCamera, float tick, VertexConsumer consumer) {
        Vec3 camera = viewCamera.getPosition();
        boolean linked = linked(player);
        int rgb = MonowireCableRenderer.color(player);
            for (HumanoidArm side : HumanoidArm.values()) {
                View v = VIEWS.get(new Key(player.getUUID(), side));
                if (!drawable(player, v)) {
                    continue;
                }
                boolean held = MonowireAnimation.gripping(player, side);
                // In first-person, skip the wire unless its anchors were captured this frame.
                if (firstPerson(player)
                        && (v.socketFrame != renderFrame || (held && v.gripFrame != renderFrame))) {
                    continue;
                }
                Vec3 down = firstPerson(player) ? MonowireProjection.toWorld(new Vec3(0, -1, 0), viewCamera) : new Vec3(0, -1, 0);
                // Linked wires draw as one curve between the two sockets.
                if (linked) {
                    // The curve always runs from the right socket to the left one.
                    View other = VIEWS.get(new Key(player.getUUID(), side.getOpposite()));
                    // When linked, drawable() has already passed for both arms, so other is not
                    // null.
                    View right = side == HumanoidArm.RIGHT ? v : other;
                    View left = side == HumanoidArm.RIGHT ? other : v;
                    Vec3[] points = MonowireRenderCurve.held(root(player, right), root(player, left), down);
                    // Each side draws its own half, scaled by its feed.
                    int half = (int) Math.round(MonowirePhysics.SEGMENTS / 2 * v.feed);
                    if (side == HumanoidArm.RIGHT) {
                        MonowireCableRenderer.curve(stack.last(), consumer, points, camera, 0, half, rgb);
                    } else {
                        MonowireCableRenderer.curve(stack.last(), consumer, points, camera, MonowirePhysics.SEGMENTS - half, MonowirePhysics.SEGMENTS, rgb);
                    }
                    continue;
                }
                // A released wire in standby draws as a dot at the socket.
                if (!held && v.physics.standby()) {
                    MonowireCableRenderer.dot(stack.last(), consumer, root(player, v), camera, rgb);
                    continue;
                }
                Vec3[] points = held
                        ? MonowireRenderCurve.held(root(player, v), grip(player, v), down)
                        : MonowireRenderCurve.released(v.physics, root(player, v),
                                SandevistanClient.tickDelta(player, tick));
                // points.length - 1 is the last segment index, so the whole curve is drawn.
                MonowireCableRenderer.curve(stack.last(), consumer, points, camera, 0, points.length - 1, rgb);
            }
    }

    private static boolean drawable(AbstractClientPlayer player, View v) {
        // Invisible players show no wires at all.
        return v != null && v.feed > 0 && v.physics.initialized()
                && MonowireImplant.hasHardware(player, v.side)
                && !player.isInvisible() && MonowireAnimation.outletOpen(player, v.side);
    }

    /** Whether both arms are deployed, drawable, not gripping and in standby, so their wires join. */
    public static boolean linked(AbstractClientPlayer player) {
        for (HumanoidArm side : HumanoidArm.values()) {
            View v = VIEWS.get(new Key(player.getUUID(), side));
            if (!drawable(player, v) || !MonowireImplant.deployed(player, side)
                    || MonowireAnimation.gripping(player, side) || !v.physics.standby()) {
                return false;
            }
            // In first-person the socket must have been captured this frame.
            if (firstPerson(player) && v.socketFrame != renderFrame) {
                return false;
            }
        }
        return true;
    }

    /** Wire curves sampled into 41 points. */
    public static final class MonowireRenderCurve {
        public static Vec3[] held(Vec3 socket, Vec3 grip, Vec3 down) {
            Vec3[] points = new Vec3[MonowirePhysics.SEGMENTS + 1];
            // A slight parabolic sag along down, capped at 0.025.
            double sag = Math.min(0.025, socket.distanceTo(grip) * 0.025);
            for (int i = 0; i < points.length; i++) {
                double t = i / (double) MonowirePhysics.SEGMENTS;
                points[i] = socket.lerp(grip, t).add(down.scale(4 * t * (1 - t) * sag));
            }
            return points;
        }

        public static Vec3[] released(MonowirePhysics physics, Vec3 socket, float tick) {
            Vec3[] points = new Vec3[MonowirePhysics.SEGMENTS + 1];
            // Shift the simulated curve onto the current socket, fading the shift out toward the tip.
            Vec3 correction = socket.subtract(physics.point(0, tick));
            for (int i = 0; i < points.length; i++) {
                points[i] = physics.point(i, tick).add(correction.scale(1 - i / (double) MonowirePhysics.SEGMENTS));
                // Keep each point within its share of the wire length from the socket.
                double max = physics.length(tick) * i / MonowirePhysics.SEGMENTS + 1.0E-4;
                Vec3 offset = points[i].subtract(socket);
                if (offset.lengthSqr() > max * max) {
                    points[i] = socket.add(offset.normalize().scale(max));
                }
            }
            return points;
        }
    }
}
