/*
 * Keeps the client's view of server-synced time-dilation fields and answers, for any entity, block
 * or horizontal position, how much time there is slowed and whether this tick should advance.
 * `register` installs `receive` as the packet handler and a position-based clock for
 * `TimeDilation`. Each accepted snapshot replaces the field, rig, body-clock, controller and mode
 * tables, then diffs old against new fields to play transition sounds. Every unpaused client tick,
 * `preTick` advances the estimated server tick and the global visual time, rebuilds the chunk map
 * and steps the per-chunk visual clocks. `postTick` then captures per-entity render states, which
 * the render queries blend against visual time. Logging out clears everything.
 */
package com.norlatix.client.sandevistan;

import com.norlatix.compat.SableCompatibility;
import com.norlatix.mixin.client.LimbAnimatorAccessor;
import com.norlatix.mixin.client.LivingEntityAfterimageAccessor;
import com.norlatix.sandevistan.SandevistanClock;
import com.norlatix.sandevistan.SandevistanContraptions;
import com.norlatix.sandevistan.SandevistanPackets;
import com.norlatix.sandevistan.SandevistanSounds;
import com.norlatix.sandevistan.TimeDilation;
import com.norlatix.sandevistan.TimeField;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3d;

/**
 * All state is static and shared by every caller; the private constructor keeps the class from
 * being instantiated.
 */
public final class SandevistanClient {
    /**
     * Keyed by the field owner's UUID as built in receive, and replaced wholesale by
     * applySnapshot. Every clockAt lookup scans these values linearly.
     */
    private static final Map<UUID, Field> FIELDS = new HashMap<>();
    /**
     * Packed chunk position to the strongest clock covering any part of that chunk. It is rebuilt
     * on every tick and every snapshot, and in this class only advanceVisualClocks reads it.
     */
    private static final Map<Long, ChunkClock> AFFECTED_CHUNKS = new HashMap<>();
    /**
     * A copy of SYNC_CLOCK's tick, refreshed in preTick and applySnapshot; every shouldAdvance and
     * renderPhase call measures against it.
     */
    private static long estimatedServerTick;
    private static final SmoothTime SYNC_CLOCK = new SmoothTime();
    /**
     * Body UUID to rig owner UUID. A body with an owner makes its contents and blocks immune.
     * Starts empty, so lookups before the first snapshot return null.
     */
    private static Map<UUID, UUID> RIG_OWNERS = Map.of();
    /**
     * Body UUID to the owner UUID of the field whose clock the whole body follows, wherever it is.
     */
    private static Map<UUID, UUID> BODY_CLOCKS = Map.of();
    /**
     * Block positions that clockAt always reports as unaffected.
     */
    private static Set<BlockPos> CONTROLLERS = Set.of();
    /**
     * Owner UUID to field mode; any owner missing here is treated as SANDEVISTAN by every reader
     * in this class.
     */
    private static Map<UUID, Integer> FIELD_MODES = Map.of();

    /**
     * Returns null for a body that no rig owns, which callers treat as not rigged.
     */
    public static UUID rigOwner(final UUID body) {
        return RIG_OWNERS.get(body);
    }

    /**
     * True only when the owner currently has a field and that field's mode is SANDEVISTAN; the
     * owner's position plays no part.
     */
    public static boolean afterimages(final UUID owner) {
        return owner != null
                && FIELDS.containsKey(owner)
                && FIELD_MODES.getOrDefault(owner, TimeField.SANDEVISTAN) == TimeField.SANDEVISTAN;
    }

    /**
     * The slowdown, origin tick and source field id that SandevistanClock needs to decide whether
     * a tick runs and how far a render frame has progressed.
     */
    public record ChunkClock(int slowdownPercent, long originTick, UUID sourceId) {
    }

    /**
     * Rebuilds TimeField records from the synced fields, tagged with the current client dimension.
     * Returns an empty list when no level is loaded.
     */
    static List<TimeField> fieldViews() {
        final ClientLevel level = Minecraft.getInstance().level;
        return level == null ? List.of() : FIELDS.values().stream()
                .map(f -> new TimeField(f.ownerUuid, level.dimension(), f.centerX, f.centerY, f.centerZ, f.radius,
                        f.slowdownPercent, f.originTick, FIELD_MODES.getOrDefault(f.ownerUuid, TimeField.SANDEVISTAN)))
                .toList();
    }

    /**
     * Keyed by entity network id, and only kept for entities that were dilated and rendered at the
     * last post-tick capture.
     */
    private static final Map<Integer, RenderState> RENDER_STATES = new HashMap<>();
    /**
     * Counts unpaused client ticks since the last clear, one per preTick; render interpolation
     * measures against it instead of wall time.
     */
    private static double globalVisualTime;
    /**
     * Per-chunk visual time that advances slower than globalVisualTime while its chunk lies in a
     * field, so animations there run slowed.
     */
    private static final Map<Long, SpatialClock> VISUAL_CLOCKS = new HashMap<>();
    /**
     * The sounds started by each owner's last transition, kept so the next transition for that
     * owner can stop them first.
     */
    private static final Map<UUID, List<SoundInstance>> TRANSITION_SOUNDS = new HashMap<>();

    private SandevistanClient() {
    }

    /**
     * Hooks this class into the mod: installs the snapshot receiver and the position clock, then
     * registers reload and shader listeners on the mod bus and the tick, render, logout and frame
     * listeners on the game bus.
     */
    public static void register(final IEventBus modBus) {
        SandevistanPackets.clientReceiver = SandevistanClient::receive;
        // Lets shared TimeDilation code ask whether a block position in the current client level
        // advances this tick.
        TimeDilation.client = new TimeDilation.ClientClock() {
            @Override
            public boolean advance(final BlockPos position) {
                return shouldAdvance(Minecraft.getInstance().level, position);
            }
        };
        modBus.addListener(SandevistanEffects::registerReloads);
        modBus.addListener(SandevistanRenderTypes::registerPaletteShaders);
        NeoForge.EVENT_BUS.addListener(SandevistanClient::preTick);
        NeoForge.EVENT_BUS.addListener(SandevistanClient::postTick);
        NeoForge.EVENT_BUS.addListener(SandevistanEffects::render);
        NeoForge.EVENT_BUS.addListener(SandevistanClient::logout);
        // Runs the kinetics frame hook once per render frame, before that frame is drawn.
        NeoForge.EVENT_BUS.addListener((final RenderFrameEvent.Pre event) -> SandevistanKinetics.frame());
    }

    /**
     * Applies a snapshot only when SmoothTime accepts its tick. Otherwise the whole packet is
     * dropped, so an out-of-order packet cannot roll the tables back. If a packet lists the same
     * owner twice, the later entry wins in both the mode map and the field map.
     */
    private static void receive(final SandevistanPackets.Snapshot packet) {
        if (!SYNC_CLOCK.receive(packet.tick())) {
            return;
        }
        RIG_OWNERS = packet.rigs();
        BODY_CLOCKS = packet.bodyClocks();
        CONTROLLERS = packet.controllers();
        // Modes are collected first and frozen with Map.copyOf, so readers never see a half-built
        // map.
        final HashMap<UUID, Integer> modes = new HashMap<>();
        packet.fields().forEach(field -> modes.put(field.owner(), field.mode()));
        FIELD_MODES = Map.copyOf(modes);
        final HashMap<UUID, Field> received = new HashMap<>();
        for (TimeField field : packet.fields()) {
            // The owner UUID is used for both the source id and the owner id, so source-id
            // tie-breaks compare owner UUID strings. The sandevistan flag is fixed here from the
            // mode.
            received.put(field.owner(), new Field(
                    field.owner(), field.owner(),
                    field.x(), field.y(), field.z(),
                    field.radius(), field.slowdown(), field.origin(),
                    field.mode() == TimeField.SANDEVISTAN));
        }
        applySnapshot(received);
    }

    /**
     * Does nothing when no level is loaded or the game is paused, so the estimated tick and visual
     * time freeze during a pause. The clock advances first because both the chunk rebuild and the
     * visual clocks read the new tick.
     */
    private static void preTick(final ClientTickEvent.Pre event) {
        final Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.isPaused()) {
            return;
        }
        SYNC_CLOCK.advance();
        estimatedServerTick = SYNC_CLOCK.tick();
        globalVisualTime += 1.0;
        // The chunk map is rebuilt every tick, not only on snapshots, because fieldCenter follows
        // owners who are loaded on the client as they move.
        rebuildAffectedChunks();
        advanceVisualClocks();
    }

    /**
     * Captures render states after the tick, once entities have moved, so the captured values are
     * this tick's results.
     */
    private static void postTick(final ClientTickEvent.Post event) {
        final Minecraft client = Minecraft.getInstance();
        if (!client.isPaused()) {
            captureRenderStates(client);
        }
    }

    /**
     * Drops all synced and visual state on disconnect, so nothing from one server carries over to
     * the next.
     */
    private static void logout(final ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
        SandevistanEffects.clear();
    }

    /**
     * True when the entity owns any SANDEVISTAN-mode field, whether or not it stands inside that
     * field.
     */
    public static boolean isActive(final Entity entity) {
        if (entity == null) return false;
        for (Field field : FIELDS.values()) {
            if (field.ownerUuid.equals(entity.getUUID())
                    && FIELD_MODES.getOrDefault(field.ownerUuid, TimeField.SANDEVISTAN) == TimeField.SANDEVISTAN) return true;
        }
        return false;
    }

    /**
     * An entity counts as dilated only when it is not immune and some field covering it has a
     * slowdown above zero.
     */
    public static boolean isDilated(final Entity entity) {
        return entity != null && !isImmune(entity) && slowdownPercentAt(entity) > 0;
    }

    /**
     * Immune when the contraption check, given immuneOwner as its owner test, says so, or when
     * Sable is loaded and the entity sits inside a body that has a rig owner.
     */
    public static boolean isImmune(final Entity entity) {
        if (entity == null) return false;
        if (SandevistanContraptions.entityImmune(entity, SandevistanClient::immuneOwner)) return true;
        final SubLevel body = SableCompatibility.loaded()
                ? Sable.HELPER.getContaining(entity.level(), entity.position())
                : null;
        return body != null && rigOwner(body.getUniqueId()) != null;
    }

    /**
     * Owning a field grants immunity unless that field's mode is REFLEX.
     */
    private static boolean immuneOwner(final Entity entity) {
        return FIELDS.values().stream().anyMatch(f -> f.ownerUuid.equals(entity.getUUID())
                && FIELD_MODES.getOrDefault(f.ownerUuid, TimeField.SANDEVISTAN) != TimeField.REFLEX);
    }

    /**
     * Tests the local player's projected world position against every field, whatever the field's
     * mode.
     */
    public static boolean isLocalInsideSandevistanField() {
        final Minecraft client = Minecraft.getInstance();
        if (client.player == null) return false;
        final Vector3d pos = SandevistanContraptions.worldPosition(client.player);
        for (Field field : FIELDS.values()) {
            if (contains(field, pos.x, pos.z, 0.0f)) return true;
        }
        return false;
    }

    /**
     * Undilated or immune entities always advance. Otherwise SandevistanClock decides from the
     * estimated tick, the clock's origin and its slowdown.
     */
    public static boolean shouldAdvance(final Entity entity) {
        if (entity == null || !isDilated(entity)) return true;
        final ChunkClock clock = clockAt(entity);
        return clock == null || SandevistanClock.shouldAdvance(estimatedServerTick, clock.originTick(), clock.slowdownPercent());
    }

    /**
     * The block form used by the TimeDilation hook. It goes through the controller, rig and
     * body-clock rules in clockAt before the positional lookup.
     */
    public static boolean shouldAdvance(final Level world, final BlockPos position) {
        final ChunkClock clock = clockAt(world, position);
        return clock == null || SandevistanClock.shouldAdvance(estimatedServerTick, clock.originTick(), clock.slowdownPercent());
    }

    /**
     * Only x and z are used, so an entity's height never changes the result.
     */
    public static boolean shouldAdvanceAt(final double x, final double z) {
        final ChunkClock clock = clockAt(x, z);
        return clock == null || SandevistanClock.shouldAdvance(estimatedServerTick, clock.originTick(), clock.slowdownPercent());
    }

    public static boolean isDilatedAt(final double x, final double z) {
        return slowdownPercentAt(x, z) > 0;
    }

    public static boolean hasTimeFields() {
        return !FIELDS.isEmpty();
    }

    /**
     * Undilated entities use vanilla partial ticks. A captured render state gives a phase measured
     * in visual time; without one, the phase is derived from the estimated server tick and the
     * clock.
     */
    public static float tickDelta(final Entity entity, final float vanillaTickDelta) {
        if (!isDilated(entity)) return vanillaTickDelta;
        final RenderState state = RENDER_STATES.get(entity.getId());
        return state == null ? renderProgress(clockAt(entity), vanillaTickDelta) : state.phase(globalVisualTime + vanillaTickDelta);
    }

    /**
     * Needs no dilation check, because renderProgress returns the vanilla value when no clock
     * applies.
     */
    public static float tickDelta(final Level world, final BlockPos pos, final float vanillaTickDelta) {
        return renderProgress(clockAt(world, pos), vanillaTickDelta);
    }

    public static float tickDeltaAt(final double x, final double z, final float vanillaTickDelta) {
        if (!isDilatedAt(x, z)) return vanillaTickDelta;
        return renderProgress(x, z, vanillaTickDelta);
    }

    /**
     * One minus the slowdown fraction at the local player; for example a 75% slowdown gives 0.25.
     * An immune player gets 1.0 because the entity clock lookup returns null.
     */
    public static float mouseScale() {
        final Minecraft client = Minecraft.getInstance();
        return client.player == null ? 1.0f : 1.0f - slowdownPercentAt(client.player) / 100.0f;
    }

    /**
     * Falls back to live vanilla interpolation when there is no captured state or the entity is no
     * longer dilated. Otherwise rotations blend by body progress and position by visual time.
     */
    public static RenderSample renderSample(final Entity entity, final float vanillaTickDelta) {
        final RenderState state = RENDER_STATES.get(entity.getId());
        if (state == null || !isDilated(entity)) return liveSample(entity, vanillaTickDelta);
        final float bodyProgress = tickDelta(entity, vanillaTickDelta);
        return state.sample(bodyProgress, globalVisualTime + vanillaTickDelta);
    }

    public static Vec3 renderPosition(final Entity entity, final float vanillaTickDelta) {
        return renderSample(entity, vanillaTickDelta).position();
    }

    /**
     * Mirrors vanilla interpolation. Non-living entities reuse the interpolated yaw for body and
     * head, and get neutral values for pose, limbs and item use.
     */
    private static RenderSample liveSample(final Entity entity, final float tickDelta) {
        final LivingEntity living = entity instanceof LivingEntity value ? value : null;
        return new RenderSample(
                entity.getPosition(tickDelta),
                Mth.rotLerp(tickDelta, entity.yRotO, entity.getYRot()),
                living == null ? Mth.rotLerp(tickDelta, entity.yRotO, entity.getYRot()) : Mth.rotLerp(tickDelta, living.yBodyRotO, living.yBodyRot),
                living == null ? Mth.rotLerp(tickDelta, entity.yRotO, entity.getYRot()) : Mth.rotLerp(tickDelta, living.yHeadRotO, living.yHeadRot),
                Mth.lerp(tickDelta, entity.xRotO, entity.getXRot()),
                living == null ? Pose.STANDING : living.getPose(),
                entity.tickCount + tickDelta,
                living == null ? 0.0f : living.walkAnimation.position(tickDelta),
                living == null ? 0.0f : living.walkAnimation.speed(tickDelta),
                living == null ? 0.0f : living.getAttackAnim(tickDelta),
                living == null ? 0.0f : living.getSwimAmount(tickDelta),
                living != null && living.swinging,
                living != null && living.isShiftKeyDown(),
                living != null && living.isSprinting(),
                living != null && living.isSwimming(),
                living != null && living.isUsingItem(),
                living == null ? InteractionHand.MAIN_HAND : living.getUsedItemHand(),
                living == null ? 0 : living.getUseItemRemainingTicks(),
                living == null ? 0.0f : ((LimbAnimatorAccessor) living.walkAnimation).chrome$getPreviousSpeed(),
                living == null ? 0.0f : ((LivingEntityAfterimageAccessor) living).chrome$getPreviousHandSwingProgress(),
                living == null ? 0.0f : ((LivingEntityAfterimageAccessor) living).chrome$getPreviousLeaningPitch());
    }

    public static int slowdownPercentAt(final double x, final double z) {
        final ChunkClock clock = clockAt(x, z);
        return clock == null ? 0 : clock.slowdownPercent();
    }

    public static int slowdownPercentAt(final Level world, final BlockPos position) {
        final ChunkClock clock = clockAt(world, position);
        return clock == null ? 0 : clock.slowdownPercent();
    }

    /**
     * Only answers for the current client level. Controllers and rigged bodies are exempt. A body
     * with a clock entry takes that field's clock wherever it is; anything else is projected to
     * world space and looked up by x and z.
     */
    private static ChunkClock clockAt(final Level world, final BlockPos position) {
        if (world == null || position == null || world != Minecraft.getInstance().level) return null;
        if (CONTROLLERS.contains(position)) return null;
        final SubLevel body = SableCompatibility.loaded() ? Sable.HELPER.getContaining(world, position) : null;
        if (body != null && rigOwner(body.getUniqueId()) != null) return null;
        // When the body has no clock entry, the HashMap lookup with a null key yields null and the
        // positional path is used.
        final Field bodyClock = body == null ? null : FIELDS.get(BODY_CLOCKS.get(body.getUniqueId()));
        if (bodyClock != null) {
            return new ChunkClock(bodyClock.slowdownPercent, bodyClock.originTick, bodyClock.sourceId);
        }
        final Vector3d point = SandevistanContraptions.worldPosition(world, position);
        return clockAt(point.x, point.z);
    }

    /**
     * Immune entities have no clock. An entity inside a Sable body goes through the block path so
     * rig and body-clock rules apply; otherwise its raw x and z are used.
     */
    private static ChunkClock clockAt(final Entity entity) {
        if (entity == null || isImmune(entity)) return null;
        final SubLevel body = SableCompatibility.loaded()
                ? Sable.HELPER.getContaining(entity.level(), entity.position())
                : null;
        if (body != null) return clockAt(entity.level(), entity.blockPosition());
        return clockAt(entity.getX(), entity.getZ());
    }

    public static int slowdownPercentAt(final Entity entity) {
        final ChunkClock clock = clockAt(entity);
        return clock == null ? 0 : clock.slowdownPercent();
    }

    /**
     * For example a 40% slowdown gives 0.6, and a 100% slowdown gives 0.
     */
    public static float timeScaleAt(final double x, final double z) {
        return 1.0f - slowdownPercentAt(x, z) / 100.0f;
    }

    public static float timeScaleAt(final Entity entity) {
        return 1.0f - slowdownPercentAt(entity) / 100.0f;
    }

    // The strongest slowdown wins; ties go to the lexically smallest source id.
    private static ChunkClock clockAt(final double x, final double z) {
        // For example, overlapping fields of 30% and 50% yield the 50% clock. Two 50% fields yield
        // the one whose source UUID string sorts first. Each contains call resolves the field
        // center, which may scan the loaded players.
        ChunkClock strongest = null;
        for (Field field : FIELDS.values()) {
            if (!contains(field, x, z, 0.0f)) continue;
            final ChunkClock candidate = new ChunkClock(field.slowdownPercent, field.originTick, field.sourceId);
            if (strongest == null
                    || candidate.slowdownPercent() > strongest.slowdownPercent()
                    || candidate.slowdownPercent() == strongest.slowdownPercent()
                    && candidate.sourceId().toString().compareTo(strongest.sourceId().toString()) < 0) {
                strongest = candidate;
            }
        }
        return strongest;
    }

    /**
     * A field the local player owns and stands in decides the answer even if it is weaker.
     * Otherwise the covering field with the smallest source id string decides, regardless of
     * slowdown strength.
     */
    public static boolean localSandevistan() {
        final Minecraft client = Minecraft.getInstance();
        if (client.player == null) return false;
        Field selected = null;
        for (Field field : FIELDS.values()) {
            if (!contains(field, client.player.getX(), client.player.getZ(), 0.0f)) continue;
            if (field.ownerUuid.equals(client.player.getUUID())) return field.sandevistan;
            if (selected == null || field.sourceId.toString().compareTo(selected.sourceId.toString()) < 0) {
                selected = field;
            }
        }
        return selected != null && selected.sandevistan;
    }

    /**
     * The chunk's visual clock plus the partial tick scaled by the local time scale; for example a
     * clock at 120.0, scale 0.5 and tickDelta 0.4 give 120.2. A chunk without a clock falls back
     * to global time.
     */
    public static double visualTimeAt(final double x, final double z, final float tickDelta) {
        // Height is ignored; BlockPos.containing floors x and z to choose the chunk.
        final long chunk = ChunkPos.asLong(BlockPos.containing(x, 0.0, z));
        final SpatialClock clock = VISUAL_CLOCKS.get(chunk);
        final float scale = timeScaleAt(x, z);
        return (clock == null ? globalVisualTime : clock.time) + scale * tickDelta;
    }

    /**
     * Null or immune entities get global time with the unscaled partial tick, so they animate at
     * normal speed inside fields.
     */
    public static double visualTimeAt(final Entity entity, final float tickDelta) {
        if (entity == null) return globalVisualTime + tickDelta;
        if (isImmune(entity)) return globalVisualTime + tickDelta;
        final Vector3d world = SandevistanContraptions.worldPosition(entity);
        return visualTimeAt(world.x, world.z, tickDelta);
    }

    private static float renderProgress(final double x, final double z, final float vanillaTickDelta) {
        return renderProgress(clockAt(x, z), vanillaTickDelta);
    }

    /**
     * A null clock means no field applies, so the vanilla partial tick passes through unchanged.
     */
    private static float renderProgress(final ChunkClock clock, final float vanillaTickDelta) {
        return clock == null
                ? vanillaTickDelta
                : SandevistanClock.renderPhase(estimatedServerTick, vanillaTickDelta,
                clock.originTick(), clock.slowdownPercent());
    }

    // Fields follow their owner while the owner is loaded on the client, otherwise they stay at the synced center.
    private static Vec3 fieldCenter(final Field field, final float tickDelta) {
        // A player standing on a Sable body has the body's logical pose applied to their position.
        // The center is then raised by half the player's bounding-box height.
        final var client = Minecraft.getInstance();
        if (client.level != null) {
            for (final var player : client.level.players()) {
                if (player.getUUID().equals(field.ownerUuid)) {
                    Vec3 position = player.getPosition(tickDelta);
                    final SubLevel body = SableCompatibility.loaded()
                            ? Sable.HELPER.getContaining(player.level(), player.position())
                            : null;
                    if (body != null) {
                        final Vector3d transformed = body.logicalPose().transformPosition(
                                new Vector3d(position.x, position.y, position.z), new Vector3d());
                        position = new Vec3(transformed.x, transformed.y, transformed.z);
                    }
                    return new Vec3(position.x, position.y + player.getBbHeight() * 0.5, position.z);
                }
            }
        }
        return new Vec3(field.centerX, field.centerY, field.centerZ);
    }

    /**
     * Evaluates at the owner's current or synced center, so membership can change between
     * snapshots as the owner moves.
     */
    private static boolean contains(final Field field, final double x, final double z, final float tickDelta) {
        final Vec3 center = fieldCenter(field, tickDelta);
        return TimeField.contains(center.x, center.z, x, z, field.radius);
    }

    /**
     * Floor division by the chunk width, so negative coordinates round down: -1 gives chunk -1,
     * and 17 gives chunk 1.
     */
    private static int chunkCoordinate(final double coordinate) {
        return (int) Math.floor(coordinate / 16.0);
    }

    /**
     * Resyncs the estimated tick, then swaps the field set. The previous fields are copied before
     * clearing because the sound diff compares old against new.
     */
    private static void applySnapshot(final Map<UUID, Field> received) {
        estimatedServerTick = SYNC_CLOCK.tick();
        final Map<UUID, Field> previous = new HashMap<>(FIELDS);
        FIELDS.clear();
        FIELDS.putAll(received);
        rebuildAffectedChunks();
        playFieldTransitionSounds(previous, received);
    }

    /**
     * A field that is new, or whose sandevistan flag flipped, plays an activation cue. A field
     * that vanished plays a deactivation cue. The cue is heard only when the local player stands
     * inside the field.
     */
    private static void playFieldTransitionSounds(final Map<UUID, Field> previous, final Map<UUID, Field> received) {
        for (Field current : received.values()) {
            // The maps are keyed by owner, and the lookup by sourceId matches because receive sets
            // both ids to the owner.
            if (!previous.containsKey(current.sourceId) || previous.get(current.sourceId).sandevistan != current.sandevistan) {
                // The owner's earlier transition is stopped even when the local player is outside,
                // so a stale cue does not keep playing.
                stopTransition(current.ownerUuid);
                if (localPlayerInside(current)) playActivationTransition(current);
            }
        }
        for (Field removed : previous.values()) {
            if (!received.containsKey(removed.sourceId)) {
                stopTransition(removed.ownerUuid);
                if (localPlayerInside(removed)) playDeactivationTransition(removed);
            }
        }
    }

    private static boolean localPlayerInside(final Field field) {
        final Minecraft client = Minecraft.getInstance();
        return client.player != null && contains(field, client.player.getX(), client.player.getZ(), 0.0f);
    }

    /**
     * One sound to start, with its own volume and pitch.
     */
    private record SoundCue(SoundEvent event, float volume, float pitch) {
    }

    /**
     * Sandevistan fields play a single mod sound. Other fields layer two vanilla sounds started
     * together.
     */
    private static void playActivationTransition(final Field field) {
        if (field.sandevistan) {
            playTransition(field.ownerUuid, field, new SoundCue(SandevistanSounds.SANDY_ON, 2.0f, 1.0f));
            return;
        }
        playTransition(field.ownerUuid, field,
                new SoundCue(SoundEvents.WARDEN_SONIC_CHARGE, 0.72f, 1.65f),
                new SoundCue(SoundEvents.BEACON_POWER_SELECT, 0.82f, 1.8f));
    }

    private static void playDeactivationTransition(final Field field) {
        if (field.sandevistan) {
            playTransition(field.ownerUuid, field, new SoundCue(SandevistanSounds.SANDY_OFF, 2.0f, 1.0f));
            return;
        }
        playTransition(field.ownerUuid, field,
                new SoundCue(SoundEvents.LAVA_EXTINGUISH, 0.62f, 1.25f),
                new SoundCue(SoundEvents.BEACON_DEACTIVATE, 0.58f, 1.55f));
    }

    /**
     * The local owner hears the cues relative to the listener with no attenuation. Everyone else
     * hears them at the field's synced center with linear falloff. The new list replaces any
     * stored earlier one.
     */
    private static void playTransition(final UUID ownerUuid, final Field field, final SoundCue... cues) {
        final Minecraft client = Minecraft.getInstance();
        stopTransition(ownerUuid);
        final boolean own = client.player != null && client.player.getUUID().equals(ownerUuid);
        // For the owner the zero offset is relative, which places the sound at the listener.
        final Vec3 position = own ? Vec3.ZERO : new Vec3(field.centerX, field.centerY, field.centerZ);
        final List<SoundInstance> sounds = new ArrayList<>(cues.length);
        for (SoundCue cue : cues) {
            final TransitionSound sound = new TransitionSound(cue.event, position, cue.volume, cue.pitch, own);
            sounds.add(sound);
            client.getSoundManager().play(sound);
        }
        TRANSITION_SOUNDS.put(ownerUuid, sounds);
    }

    private static void stopTransition(final UUID ownerUuid) {
        final List<SoundInstance> previous = TRANSITION_SOUNDS.remove(ownerUuid);
        if (previous != null) {
            for (SoundInstance sound : previous) Minecraft.getInstance().getSoundManager().stop(sound);
        }
    }

    /**
     * Lets code elsewhere recognise the cues started here, since TransitionSound is private.
     */
    public static boolean isTransitionSound(final SoundInstance sound) {
        return sound instanceof TransitionSound;
    }

    /**
     * Non-looping sounds in the player sound category, each with its own random source.
     */
    private static final class TransitionSound extends AbstractSoundInstance {
        private TransitionSound(final SoundEvent event, final Vec3 position, final float volume, final float pitch, final boolean own) {
            super(event, SoundSource.PLAYERS, RandomSource.create());
            this.volume = volume;
            this.pitch = pitch;
            this.x = position.x;
            this.y = position.y;
            this.z = position.z;
            this.attenuation = own ? Attenuation.NONE : Attenuation.LINEAR;
            this.relative = own;
            this.looping = false;
        }
    }

    /**
     * Marks every chunk in the square that bounds each field's radius around its current center,
     * keeping the strongest clock per chunk with the same tie-break as clockAt.
     */
    private static void rebuildAffectedChunks() {
        AFFECTED_CHUNKS.clear();
        for (Field field : FIELDS.values()) {
            final Vec3 center = fieldCenter(field, 0.0f);
            final double halfSize = field.radius;
            final int minimumChunkX = chunkCoordinate(center.x - halfSize);
            // nextDown keeps an edge that falls exactly on a chunk border out of the next chunk:
            // center x 8 with radius 8 spans only chunk 0. Math.max covers radius 0 at x 16, where
            // min is 1 but the upper value is 0.
            final int maximumChunkX = Math.max(minimumChunkX, chunkCoordinate(Math.nextDown(center.x + halfSize)));
            final int minimumChunkZ = chunkCoordinate(center.z - halfSize);
            final int maximumChunkZ = Math.max(minimumChunkZ, chunkCoordinate(Math.nextDown(center.z + halfSize)));
            for (int x = minimumChunkX; x <= maximumChunkX; x++) {
                for (int z = minimumChunkZ; z <= maximumChunkZ; z++) {
                    final long packed = ChunkPos.asLong(x, z);
                    final ChunkClock candidate = new ChunkClock(field.slowdownPercent, field.originTick, field.sourceId);
                    final ChunkClock current = AFFECTED_CHUNKS.get(packed);
                    if (current == null
                            || candidate.slowdownPercent() > current.slowdownPercent()
                            || candidate.slowdownPercent() == current.slowdownPercent()
                            && candidate.sourceId().toString().compareTo(current.sourceId().toString()) < 0) {
                        AFFECTED_CHUNKS.put(packed, candidate);
                    }
                }
            }
        }
    }

    /**
     * Stops every playing transition sound before forgetting it, then resets the tables, clocks
     * and render states to their empty starting values.
     */
    public static void clear() {
        SYNC_CLOCK.clear();
        RIG_OWNERS = Map.of();
        BODY_CLOCKS = Map.of();
        CONTROLLERS = Set.of();
        FIELD_MODES = Map.of();
        final Minecraft client = Minecraft.getInstance();
        for (List<SoundInstance> sounds : TRANSITION_SOUNDS.values()) {
            for (SoundInstance sound : sounds) client.getSoundManager().stop(sound);
        }
        TRANSITION_SOUNDS.clear();
        FIELDS.clear();
        AFFECTED_CHUNKS.clear();
        estimatedServerTick = 0L;
        globalVisualTime = 0.0;
        RENDER_STATES.clear();
        VISUAL_CLOCKS.clear();
    }

    /**
     * Steps each existing clock by 1 minus the chunk's slowdown fraction; for example 75% adds
     * 0.25 per tick. A clock in a chunk no field covers adds a full 1.0, so it keeps its offset
     * from global time.
     */
    private static void advanceVisualClocks() {
        for (Map.Entry<Long, SpatialClock> entry : VISUAL_CLOCKS.entrySet()) {
            final int slowdown = AFFECTED_CHUNKS.containsKey(entry.getKey()) ? AFFECTED_CHUNKS.get(entry.getKey()).slowdownPercent() : 0;
            entry.getValue().time += 1.0 - slowdown / 100.0;
            if (slowdown > 0) entry.getValue().lastAffectedTick = estimatedServerTick;
        }
        // New clocks are created after the stepping pass and start at the current global time, so
        // visual time does not jump when a chunk first enters a field.
        for (long chunk : AFFECTED_CHUNKS.keySet()) {
            VISUAL_CLOCKS.computeIfAbsent(chunk, ignored -> new SpatialClock(globalVisualTime, estimatedServerTick));
        }
        // Clocks of chunks no longer in any field are dropped after 600 ticks.
        VISUAL_CLOCKS.entrySet().removeIf(entry ->
                !AFFECTED_CHUNKS.containsKey(entry.getKey()) && estimatedServerTick - entry.getValue().lastAffectedTick > 600L);
    }

    /**
     * Tracks only rendered, dilated entities. On ticks where the entity's clock advances, the full
     * body state is captured; on other ticks only the position target is updated.
     */
    private static void captureRenderStates(final Minecraft client) {
        if (client.level == null) {
            RENDER_STATES.clear();
            return;
        }
        final Set<Integer> seen = new HashSet<>();
        for (Entity entity : client.level.entitiesForRendering()) {
            if (!isDilated(entity)) continue;
            seen.add(entity.getId());
            final RenderState state = RENDER_STATES.computeIfAbsent(entity.getId(), ignored -> new RenderState(entity));
            if (shouldAdvance(entity)) {
                state.captureBody(entity);
            } else if (slowdownPercentAt(entity) >= 100) {
                state.observePosition(entity);
            } else state.observePosition(entity);
        }
        // Drops states for entities that are no longer rendered or no longer dilated, so a later
        // dilation starts from a fresh state.
        RENDER_STATES.keySet().removeIf(id -> !seen.contains(id));
    }

    /**
     * One synced field. sourceId breaks ties, ownerUuid drives center following and sound
     * ownership, and sandevistan selects the sound set.
     */
    private record Field(UUID sourceId, UUID ownerUuid, double centerX, double centerY, double centerZ, double radius,
                         int slowdownPercent, long originTick, boolean sandevistan) {
    }

    /**
     * time is the chunk's slowed visual time. lastAffectedTick is the last estimated tick the
     * chunk had a positive slowdown, used to expire the clock.
     */
    private static final class SpatialClock {
        private double time;
        private long lastAffectedTick;

        private SpatialClock(final double visualTime, final long serverTick) {
            this.time = visualTime;
            this.lastAffectedTick = serverTick;
        }
    }

    /**
     * Everything the renderer needs to draw an entity for one frame, from interpolated transforms
     * down to the previous-tick animation values.
     */
    public record RenderSample(Vec3 position, float yaw, float yBodyRot, float yHeadRot, float pitch, Pose pose,
            float animationAge, float limbPosition, float limbSpeed, float attackAnim, float swimAmount, boolean swinging,
            boolean sneaking, boolean sprinting, boolean swimming, boolean usingItem, InteractionHand activeHand,
            int useItemRemaining, float previousLimbSpeed, float previousHandSwingProgress,
            float previousLeaningPitch) {
    }

    /**
     * Holds previous and current pairs of each animated value. Position glides in visual time;
     * rotations blend by phase; the other values change only at captures.
     */
    private static final class RenderState {
        private final InterpolatedPosition smoothPosition;
        private float previousYaw, currentYaw, previousBodyYaw, currentBodyYaw, previousHeadYaw, currentHeadYaw,
                previousPitch, currentPitch, currentAnimationAge, currentLimbPosition, previousLimbSpeed,
                currentLimbSpeed, previousHandSwingProgress, currentHandSwingProgress,
                previousLeaningPitch, currentLeaningPitch;
        private boolean currentHandSwinging, currentShiftDown, currentSprinting, currentSwimming, currentUsingItem;
        private Pose currentPose;
        private InteractionHand currentActiveHand;
        private int currentItemUseTimeLeft;

        private RenderState(final Entity entity) {
            smoothPosition = new InterpolatedPosition(entity.position(), globalVisualTime);
            previousYaw = currentYaw = entity.getYRot();
            previousBodyYaw = currentBodyYaw = yBodyRot(entity);
            previousHeadYaw = currentHeadYaw = entity instanceof LivingEntity living ? living.yHeadRot : entity.getYRot();
            previousPitch = currentPitch = entity.getXRot();
            currentPose = pose(entity);
            currentAnimationAge = entity.tickCount;
            currentLimbPosition = limbPosition(entity);
            previousLimbSpeed = currentLimbSpeed = limbSpeed(entity);
            previousHandSwingProgress = currentHandSwingProgress = attackAnim(entity);
            previousLeaningPitch = currentLeaningPitch = swimAmount(entity);
            currentHandSwinging = swinging(entity);
            currentShiftDown = entity.isShiftKeyDown();
            currentSprinting = entity.isSprinting();
            currentSwimming = entity.isSwimming();
            currentUsingItem = usingItem(entity);
            currentActiveHand = activeHand(entity);
            currentItemUseTimeLeft = useItemRemaining(entity);
        }

        /**
         * Field initializers run before the constructor body, so capturedAt takes the global time
         * at creation and the first interval is one tick.
         */
        private double capturedAt = globalVisualTime;
        private double interval = 1.0;

        /**
         * Fraction of the capture interval that has passed, capped below 1. For example, with an
         * interval of 4 and 2 ticks elapsed, the phase is 0.5.
         */
        private float phase(final double now) {
            return (float) Math.clamp((now - capturedAt) / interval, 0.0, 0.999);
        }

        /**
         * Each previous rotation becomes where the render currently is, at the old phase, so a new
         * capture mid-blend continues without a jump. oldPhase must be read before capturedAt is
         * reset.
         */
        private void captureBody(final Entity entity) {
            smoothPosition.target(entity.position(), globalVisualTime,
                    1.0 / Math.max(0.01, timeScaleAt(entity)));
            final float oldPhase = phase(globalVisualTime);
            previousYaw = Mth.rotLerp(oldPhase, previousYaw, currentYaw);
            currentYaw = entity.getYRot();
            previousBodyYaw = Mth.rotLerp(oldPhase, previousBodyYaw, currentBodyYaw);
            currentBodyYaw = yBodyRot(entity);
            previousHeadYaw = Mth.rotLerp(oldPhase, previousHeadYaw, currentHeadYaw);
            currentHeadYaw = entity instanceof LivingEntity living ? living.yHeadRot : entity.getYRot();
            previousPitch = Mth.lerp(oldPhase, previousPitch, currentPitch);
            currentPitch = entity.getXRot();
            capturedAt = globalVisualTime;
            // The interval is the inverse of the time scale, clamped so a full stop gives 100
            // ticks instead of dividing by zero.
            interval = 1.0 / Math.max(0.01, timeScaleAt(entity));
            currentPose = pose(entity);
            currentAnimationAge = entity.tickCount;
            currentLimbPosition = limbPosition(entity);
            // Limb, swing and lean values keep the last captured value as their previous one, with
            // no phase blend.
            previousLimbSpeed = currentLimbSpeed;
            currentLimbSpeed = limbSpeed(entity);
            previousHandSwingProgress = currentHandSwingProgress;
            currentHandSwingProgress = attackAnim(entity);
            previousLeaningPitch = currentLeaningPitch;
            currentLeaningPitch = swimAmount(entity);
            currentHandSwinging = swinging(entity);
            currentShiftDown = entity.isShiftKeyDown();
            currentSprinting = entity.isSprinting();
            currentSwimming = entity.isSwimming();
            currentUsingItem = usingItem(entity);
            currentActiveHand = activeHand(entity);
            currentItemUseTimeLeft = useItemRemaining(entity);
        }

        /**
         * Used on ticks where the entity's clock does not advance, so the position still glides
         * toward the entity's real position.
         */
        private void observePosition(final Entity entity) {
            smoothPosition.target(entity.position(), globalVisualTime,
                    1.0 / Math.max(0.01, timeScaleAt(entity)));
        }

        /**
         * Position is sampled by visual time and rotations by the given progress; pose, limbs and
         * flags come straight from the last capture.
         */
        private RenderSample sample(final float progress, final double now) {
            return new RenderSample(
                    smoothPosition.sample(now),
                    Mth.rotLerp(progress, previousYaw, currentYaw),
                    Mth.rotLerp(progress, previousBodyYaw, currentBodyYaw),
                    Mth.rotLerp(progress, previousHeadYaw, currentHeadYaw),
                    Mth.lerp(progress, previousPitch, currentPitch),
                    currentPose, currentAnimationAge, currentLimbPosition, currentLimbSpeed,
                    currentHandSwingProgress, currentLeaningPitch, currentHandSwinging,
                    currentShiftDown, currentSprinting, currentSwimming, currentUsingItem,
                    currentActiveHand, currentItemUseTimeLeft, previousLimbSpeed,
                    previousHandSwingProgress, previousLeaningPitch);
        }

        private static float yBodyRot(final Entity entity) {
            return entity instanceof LivingEntity living ? living.yBodyRot : entity.getYRot();
        }

        private static Pose pose(final Entity entity) {
            return entity instanceof LivingEntity living ? living.getPose() : Pose.STANDING;
        }

        private static float limbPosition(final Entity entity) {
            return entity instanceof LivingEntity living ? ((LimbAnimatorAccessor) living.walkAnimation).chrome$getPosition() : 0.0f;
        }

        private static float limbSpeed(final Entity entity) {
            return entity instanceof LivingEntity living ? ((LimbAnimatorAccessor) living.walkAnimation).chrome$speed() : 0.0f;
        }

        private static float attackAnim(final Entity entity) {
            return entity instanceof LivingEntity living ? ((LivingEntityAfterimageAccessor) living).chrome$getAttackAnim() : 0.0f;
        }

        private static float swimAmount(final Entity entity) {
            return entity instanceof LivingEntity living ? ((LivingEntityAfterimageAccessor) living).chrome$getSwimAmount() : 0.0f;
        }

        private static boolean swinging(final Entity entity) {
            return entity instanceof LivingEntity living && living.swinging;
        }

        private static boolean usingItem(final Entity entity) {
            return entity instanceof LivingEntity living && living.isUsingItem();
        }

        private static InteractionHand activeHand(final Entity entity) {
            return entity instanceof LivingEntity living ? living.getUsedItemHand() : InteractionHand.MAIN_HAND;
        }

        private static int useItemRemaining(final Entity entity) {
            return entity instanceof LivingEntity living ? living.getUseItemRemainingTicks() : 0;
        }
    }

    /**
     * Estimated server tick: advanced once per unpaused client tick and pulled forward by
     * snapshots.
     */
    public static final class SmoothTime {
        private long tick;
        private long snapshot = Long.MIN_VALUE;
        private boolean initialized;

        public long tick() { return tick; }

        public void advance() { tick += 1L; }

        // Rejects snapshots older than the last one; the local tick never moves backwards once initialized.
        public boolean receive(final long serverTick) {
            if (initialized && serverTick < snapshot) return false;
            snapshot = serverTick;
            // Never moves back: with local tick 105 and a snapshot at 103 that is still newer than
            // the last one, the tick stays 105; a snapshot at 110 sets it to 110.
            tick = initialized ? Math.max(tick, serverTick) : serverTick;
            initialized = true;
            return true;
        }

        /**
         * After clearing, the next snapshot is accepted whatever its tick and sets the tick
         * directly.
         */
        public void clear() { tick = 0L; snapshot = Long.MIN_VALUE; initialized = false; }
    }

    /**
     * Linear glide from one point to another over a duration measured in visual time.
     */
    public static final class InterpolatedPosition {
        private Vec3 from;
        private Vec3 to;
        private double start;
        private double duration = 1.0;

        public InterpolatedPosition(final Vec3 initial, final double now) {
            from = to = initial;
            start = now;
        }

        public Vec3 sample(final double now) {
            // Clamping holds the position at the target once the duration has passed.
            return from.lerp(to, Math.clamp((now - start) / duration, 0.0, 1.0));
        }

        // Jumps of more than 64 blocks snap instead of interpolating.
        public void target(final Vec3 next, final double now, final double interval) {
            // An unchanged target is ignored, so a glide already in progress is not restarted.
            if (next.distanceToSqr(to) < 1e-12) return;
            // 4096 is 64 squared. Smaller moves start from the currently sampled point, so
            // retargeting mid-glide stays continuous.
            from = next.distanceToSqr(to) > 4096.0 ? next : sample(now);
            to = next;
            start = now;
            // Duration is at least one tick; a 0.25 time scale passes an interval of 4.
            duration = Math.max(1.0, interval);
        }
    }

}
