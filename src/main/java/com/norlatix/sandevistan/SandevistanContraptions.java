/*
 * Keeps per-level state that decides how time fields affect Sable sub-levels, in maps with weak
 * keys. link and ropeAttached record edges between bodies. refresh rebuilds one level: first the
 * immune controller positions, then, by a breadth-first walk over those edges, it splits every
 * sub-level into connected groups. A group that a player from Sandevistan.activePlayers rides in
 * gets an owner and becomes immune. Otherwise it takes the strongest overlapping field as its
 * clock, and is also pulsed if it holds a rope end. The query methods read only what the last
 * refresh stored.
 */
package com.norlatix.sandevistan;

import com.norlatix.compat.SableCompatibility;
import com.norlatix.mixin.SandevistanControlledContraptionAccessor;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

/**
 * Groups Sable sub-levels joined by constraints or ropes and assigns each group
 * either an immune owner or the time field that slows it.
 */
public final class SandevistanContraptions {
    /**
     * One constraint between two bodies; refresh drops it once either body is removed or the
     * handle stops being valid.
     */
    private record Link(PhysicsPipelineBody first, PhysicsPipelineBody second, PhysicsConstraintHandle handle) {
    }

    /**
     * Weak keys let a level's or sub-level's entries go once nothing else references that key.
     */
    private static final Map<Level, List<Link>> LINKS = new WeakHashMap<>();
    private static final Map<SubLevel, TimeField> CLOCKS = new WeakHashMap<>();
    private static final Map<SubLevel, UUID> OWNERS = new WeakHashMap<>();
    private static final Map<Level, Set<BlockPos>> CONTROLLERS = new WeakHashMap<>();
    /**
     * Each rope maps to a two-slot array indexed by attachment point ordinal; a slot stays null
     * until that end is attached.
     */
    private static final Map<RopeHandle, SubLevel[]> ROPES = new WeakHashMap<>();
    /**
     * Bodies of clocked groups that contain a rope end; for these the slowdown moves from scale to
     * pulse.
     */
    private static final Set<SubLevel> PULSED = Collections.newSetFromMap(new WeakHashMap<>());

    public static void link(Level level, PhysicsPipelineBody first, PhysicsPipelineBody second,
            PhysicsConstraintHandle handle) {
        // Requiring both ends to be SubLevel instances is what makes the casts in refresh valid.
        if (handle != null && first instanceof SubLevel && second instanceof SubLevel)
            LINKS.computeIfAbsent(level, ignored -> new ArrayList<>()).add(new Link(first, second, handle));
    }

    /** Registers the body at one end of a rope so that both ends join the same clock group. */
    public static void ropeAttached(RopeHandle rope, RopeHandle.AttachmentPoint point, SubLevel body) {
        // point.ordinal() must be 0 or 1 to fit the array; attaching the same end again replaces
        // the earlier body.
        ROPES.computeIfAbsent(rope, ignored -> new SubLevel[2])[point.ordinal()] = body;
    }

    public static void ropeRemoved(RopeHandle rope) {
        ROPES.remove(rope);
    }

    /**
     * Controllers come first because they do not need Sable; motors are refreshed last, once the
     * maps hold the new grouping.
     */
    public static void refresh(Level level) {
        refreshControllers(level);
        if (!SableCompatibility.loaded()) return;
        var links = LINKS.computeIfAbsent(level, ignored -> new ArrayList<>());
        // Pruning before the graph is built keeps dead constraints from joining groups.
        links.removeIf(l -> l.first.isRemoved() || l.second.isRemoved() || !l.handle.isValid());
        var fields = Sandevistan.fields(level);
        if (fields.isEmpty()) {
            // With no fields left, every body of this level loses its clock, owner and pulse, and
            // motors are refreshed only if a clock was actually dropped.
            boolean hadClock = CLOCKS.keySet().removeIf(body -> body.getLevel() == level);
            OWNERS.keySet().removeIf(body -> body.getLevel() == level);
            PULSED.removeIf(body -> body.getLevel() == level);
            CONTROLLERS.remove(level);
            if (hadClock) for (Link link : links)
                if (link.handle instanceof SandevistanMotorAccess access) access.chrome$refreshMotors();
            return;
        }
        var container = SableCompatibility.loaded() ? SubLevelContainer.getContainer(level) : null;
        // Without a container the previous refresh's state stays in place.
        if (container == null) return;
        var bodies = container.getAllSubLevels();
        var graph = new IdentityHashMap<SubLevel, Set<SubLevel>>();
        for (SubLevel body : bodies) {
            // Each current body is wiped before regrouping, so a body that leaves every field or
            // loses its rider keeps no stale entry.
            CLOCKS.remove(body);
            OWNERS.remove(body);
            PULSED.remove(body);
            graph.put(body, new HashSet<>());
        }
        for (Link link : links) connect(graph, (SubLevel) link.first, (SubLevel) link.second);
        var roped = Collections.<SubLevel>newSetFromMap(new IdentityHashMap<>());
        for (SubLevel[] ends : ROPES.values()) {
            for (SubLevel end : ends) {
                if (graph.containsKey(end)) roped.add(end);
            }
            // connect skips a null or foreign end, so a rope with only one end attached adds no
            // edge.
            connect(graph, ends[0], ends[1]);
        }
        var roots = new IdentityHashMap<SubLevel, UUID>();
        for (var player : Sandevistan.activePlayers(level)) {
            // The whole vehicle chain is walked, so any nested vehicle inside a sub-level roots
            // that body; if two players root the same body, the later one in the list replaces the
            // earlier.
            for (var vehicle = player.getVehicle(); vehicle != null; vehicle = vehicle.getVehicle()) {
                var body = SableCompatibility.loaded()
                        ? Sable.HELPER.getContaining(level, vehicle.position())
                        : null;
                if (body != null) roots.put(body, player.getUUID());
            }
        }
        var visited = Collections.<SubLevel>newSetFromMap(new IdentityHashMap<>());
        for (SubLevel root : bodies) {
            // Each unvisited body starts a walk that gathers its connected group and settles one
            // owner and one clock for all of it.
            if (!visited.add(root)) continue;
            var group = new ArrayList<SubLevel>();
            var queue = new ArrayDeque<SubLevel>();
            queue.add(root);
            TimeField clock = null;
            UUID owner = null;
            boolean tied = false;
            while (!queue.isEmpty()) {
                SubLevel body = queue.removeFirst();
                group.add(body);
                tied |= roped.contains(body);
                UUID candidate = roots.get(body);
                // The smallest UUID string among rooting players wins, so the choice does not
                // depend on visit order; a UUID starting with 1 beats one starting with a.
                if (candidate != null && (owner == null || candidate.toString().compareTo(owner.toString()) < 0))
                    owner = candidate;
                var bounds = body.boundingBox();
                // A box with no extent on X or Z is treated as not laid out yet, so the body falls
                // back to a point test at its pose position.
                boolean uninitialized = bounds.maxX() <= bounds.minX() || bounds.maxZ() <= bounds.minZ();
                var position = body.logicalPose().position();
                for (TimeField f : fields) {
                    // Otherwise the box is tested against the square of half-width radius around
                    // the field centre on X and Z, ignoring Y; for a field at x = 0, radius 10, a
                    // box with maxX = -10 overlaps but one with minX = 10 does not.
                    if (uninitialized ? f.contains(position.x(), position.z())
                            : !(bounds.maxX() < f.x() - f.radius()
                                    || bounds.minX() >= f.x() + f.radius()
                                    || bounds.maxZ() < f.z() - f.radius()
                                    || bounds.minZ() >= f.z() + f.radius())) {
                        // The largest slowdown wins and equal slowdowns go to the smallest owner
                        // string; a body touching fields of 40 and 60 takes the 60 field.
                        if (clock == null || f.slowdown() > clock.slowdown()
                                || f.slowdown() == clock.slowdown()
                                        && f.owner().toString().compareTo(clock.owner().toString())
                                                < 0) clock = f;
                    }
                }
                for (SubLevel next : graph.get(body)) if (visited.add(next)) queue.add(next);
            }
            for (SubLevel body : group) {
                // An owner outranks any clock: an owned group gets no clock and is never pulsed.
                if (owner != null) OWNERS.put(body, owner);
                else if (clock != null) {
                    CLOCKS.put(body, clock);
                    if (tied) PULSED.add(body);
                }
            }
        }
        for (Link link : links)
            if (link.handle instanceof SandevistanMotorAccess access) access.chrome$refreshMotors();
    }

    private static void connect(Map<SubLevel, Set<SubLevel>> graph, SubLevel first, SubLevel second) {
        // Ends missing from the graph add no edge; edges go both ways so the walk is undirected.
        if (graph.containsKey(first) && graph.containsKey(second)) {
            graph.get(first).add(second);
            graph.get(second).add(first);
        }
    }


    /**
     * Gathers controller positions of contraptions that pass entityImmune on the server or sit in
     * an active player's vehicle chain on any side; with no fields the level's set is removed
     * instead.
     */
    private static void refreshControllers(Level level) {
        if (Sandevistan.fields(level).isEmpty()) {
            CONTROLLERS.remove(level);
            return;
        }
        var controllers = new HashSet<BlockPos>();
        if (level instanceof ServerLevel server)
            for (var entity : server.getAllEntities())
                if (entity instanceof SandevistanControlledContraptionAccessor controlled
                        && entityImmune(entity, Sandevistan::immuneOwner)) {
                    BlockPos pos = controlled.chrome$controllerPosition();
                    // immutable() stops a mutable position from changing after it is stored.
                    if (pos != null) controllers.add(pos.immutable());
                }
        for (var player : Sandevistan.activePlayers(level))
            for (var vehicle = player.getVehicle(); vehicle != null; vehicle = vehicle.getVehicle())
                if (vehicle instanceof SandevistanControlledContraptionAccessor controlled) {
                    BlockPos pos = controlled.chrome$controllerPosition();
                    if (pos != null) controllers.add(pos.immutable());
                }
        CONTROLLERS.put(level, Set.copyOf(controllers));
    }

    public static TimeField clock(SubLevel body) {
        return CLOCKS.get(body);
    }

    /**
     * scale and pulse split the rate: an unpulsed body gets scale = rate and pulse = 1, a pulsed
     * one scale = 1 and pulse = rate, so their product is always rate.
     */
    public static double scale(SubLevel body) {
        return PULSED.contains(body) ? 1.0 : rate(body);
    }

    public static double pulse(SubLevel body) {
        return PULSED.contains(body) ? rate(body) : 1.0;
    }

    private static double rate(SubLevel body) {
        TimeField f = clock(body);
        // A slowdown of 25 gives 0.75, 100 gives 0.0, and a body with no clock runs at 1.0.
        return f == null ? 1.0 : (100 - f.slowdown()) / 100.0;
    }

    public static boolean immune(SubLevel body) {
        return OWNERS.containsKey(body);
    }

    public static Set<BlockPos> controllers(Level level) {
        return CONTROLLERS.getOrDefault(level, Set.of());
    }

    public static boolean controllerImmune(Level level, BlockPos position) {
        return controllers(level).contains(position);
    }

    /**
     * Maps each live body's unique id in this level to its owner's UUID as an immutable copy;
     * empty without Sable.
     */
    public static Map<UUID, UUID> owners(Level level) {
        if (!SableCompatibility.loaded()) return Map.of();
        var result = new HashMap<UUID, UUID>();
        OWNERS.forEach((body, owner) -> {
            if (body.getLevel() == level && !body.isRemoved()) result.put(body.getUniqueId(), owner);
        });
        return Map.copyOf(result);
    }

    public static Map<UUID, UUID> clocks(Level level) {
        if (!SableCompatibility.loaded()) return Map.of();
        var result = new HashMap<UUID, UUID>();
        CLOCKS.forEach((body, field) -> {
            // A field is identified by its owner's UUID, so that owner is stored rather than the
            // field.
            if (body.getLevel() == level && !body.isRemoved()) result.put(body.getUniqueId(), field.owner());
        });
        return Map.copyOf(result);
    }

    /**
     * An entity is immune when it is active itself, is a contraption controlled
     * by an active player, or carries an active passenger.
     */
    public static boolean entityImmune(Entity entity, Predicate<Entity> active) {
        if (active.test(entity)) return true;
        // The controlling UUID is looked up in the entity's own level, so a controller absent from
        // it gives an empty Optional and does not count.
        if (entity instanceof AbstractContraptionEntity contraption &&
                contraption.getControllingPlayer().map(entity.level()::getPlayerByUUID)
                        .filter(active).isPresent()) return true;
        // getIndirectPassengers also reaches passengers of passengers, so a rider anywhere in the
        // stack counts.
        for (Entity passenger : entity.getIndirectPassengers()) if (active.test(passenger)) return true;
        return false;
    }

    /** World position of a block's center, transformed out of its containing sub-level if there is one. */
    public static Vector3d worldPosition(Level level, BlockPos pos) {
        var body = SableCompatibility.loaded() ? Sable.HELPER.getContaining(level, pos) : null;
        // The block centre, so (3, 64, -2) becomes (3.5, 64.5, -1.5), is then moved into world
        // space by the body's logical pose.
        var point = new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        return body == null ? point : body.logicalPose().transformPosition(point, new Vector3d());
    }

    /** World position of an entity, transformed out of its containing sub-level if there is one. */
    public static Vector3d worldPosition(Entity entity) {
        var body = SableCompatibility.loaded()
                ? Sable.HELPER.getContaining(entity.level(), entity.position())
                : null;
        var point = new Vector3d(entity.getX(), entity.getY(), entity.getZ());
        return body == null ? point : body.logicalPose().transformPosition(point, new Vector3d());
    }

    /**
     * Wipes every level's state, including links and rope ends, which refresh does not rebuild.
     */
    public static void clear() {
        LINKS.clear();
        CLOCKS.clear();
        OWNERS.clear();
        CONTROLLERS.clear();
        ROPES.clear();
        PULSED.clear();
    }
}
