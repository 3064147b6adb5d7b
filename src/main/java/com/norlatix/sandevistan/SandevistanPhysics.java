/*
 * Slows physics bodies by a per-body factor taken from SandevistanContraptions. forces wraps an
 * event that queues forces, so only the force added during that event gets scaled; forceScale
 * reports the factor while that event runs. hold records bodies that must stay frozen on the
 * current substep. step wraps the solver: it shrinks velocities before solving, restores them
 * afterwards, then puts held bodies back where hold found them. hold must run before step in the
 * same substep, because step restores and then clears what hold recorded, and advances a per-level
 * substep counter.
 */
package com.norlatix.sandevistan;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class SandevistanPhysics {

    /**
     * Snapshot of a force total's local force and torque; NONE is the zero baseline for groups
     * created during the event, so their whole value gets scaled.
     */
    private record Push(Vector3dc force, Vector3dc torque) {
        static final Push NONE = new Push(new Vector3d(), new Vector3d());
    }

    /**
     * Pose and velocities captured by hold and written back by step after the solve.
     */
    private record Held(Pose3d pose, Vector3d linear, Vector3d angular) {}

    /**
     * Keyed by object identity; filled by hold and emptied at the end of every step.
     */
    private static final Map<ServerSubLevel, Held> HELD = new IdentityHashMap<>();
    /**
     * Substep count per level, read by hold to time the pulse; weak keys let a level that is no
     * longer referenced elsewhere be collected.
     */
    private static final Map<Level, Long> SUBSTEPS = new WeakHashMap<>();
    /**
     * True only while forces runs its event; forceScale reads it.
     */
    private static boolean forcing;

    public static void forces(final ServerSubLevelContainer container, final Runnable event) {
        final IdentityHashMap<ForceTotal, Push> before = new IdentityHashMap<>();
        for (final ServerSubLevel body : container.getAllSubLevels()) {
            // Only slowed bodies (scale below 1) that have queued groups get a snapshot.
            if (!(SandevistanContraptions.scale(body) < 1.0) || body.getQueuedForceGroups() == null) {
                continue;
            }
            for (final QueuedForceGroup group : body.getQueuedForceGroups().values()) {
                final ForceTotal total = group.getForceTotal();
                before.put(total, new Push(new Vector3d(total.getLocalForce()), new Vector3d(total.getLocalTorque())));
            }
        }
        forcing = true;
        // The finally block resets the flag and scales the forces even if the event throws.
        try {
            event.run();
        } finally {
            forcing = false;
            // Scale only the force added during the event, keeping what was queued before.
            for (final ServerSubLevel body : container.getAllSubLevels()) {
                final double scale = SandevistanContraptions.scale(body);
                if (body.isRemoved() || scale >= 1.0 || body.getQueuedForceGroups() == null) {
                    continue;
                }
                for (final QueuedForceGroup group : body.getQueuedForceGroups().values()) {
                    final ForceTotal total = group.getForceTotal();
                    final Push old = before.getOrDefault(total, Push.NONE);
                    // Example: 10 queued before, 30 after the event and scale 0.5 give (30 - 10) *
                    // 0.5 + 10 = 20.
                    total.getLocalForce().sub(old.force).mul(scale).add(old.force);
                    total.getLocalTorque().sub(old.torque).mul(scale).add(old.torque);
                }
            }
        }
    }

    public static double forceScale(final PhysicsPipelineBody body) {
        // Outside forces, or for bodies that aren't sub-levels, forces pass through unscaled.
        return forcing && body instanceof final SubLevel sub ? SandevistanContraptions.scale(sub) : 1.0;
    }

    /**
     * Returns true and records the body's pose and velocities when it must not move on this
     * substep; false lets it move normally.
     */
    public static boolean hold(final ServerSubLevel body, final PhysicsPipeline pipeline) {
        final double pulse = SandevistanContraptions.pulse(body);
        final long substep = SUBSTEPS.getOrDefault(body.getLevel(), 0L);
        // The body only moves on substeps where the pulse fraction crosses an integer.
        if (pulse >= 1.0 || Math.floor((substep + 1) * pulse) > Math.floor(substep * pulse)) {
            // Example: pulse 0.25 gives floor((n + 1) * 0.25) = 0 for substeps 0 to 2, so the body
            // is held, and floor(4 * 0.25) = 1 > 0 at substep 3, so it moves once in four; a pulse
            // of 1 or more never holds.
            return false;
        }
        HELD.put(body, new Held(pipeline.readPose(body, new Pose3d()), pipeline.getLinearVelocity(body, new Vector3d()), pipeline.getAngularVelocity(body, new Vector3d())));
        return true;
    }

    public static void step(final ServerSubLevelContainer container, final PhysicsPipeline pipeline, final double dt, final Runnable solve) {
        final IdentityHashMap<ServerSubLevel, Double> scaled = new IdentityHashMap<>();
        for (final ServerSubLevel body : container.getAllSubLevels()) {
            final double scale = SandevistanContraptions.scale(body);
            if (body.isRemoved() || scale >= 1.0) {
                continue;
            }
            // The 0.01 floor keeps the later division by the stored factor finite even when scale
            // is 0 or negative.
            final double eased = Math.max(0.01, scale);
            scaled.put(body, eased);
            final Vector3d v = pipeline.getLinearVelocity(body, new Vector3d());
            final Vector3d w = pipeline.getAngularVelocity(body, new Vector3d());
            final Vector3d correction = DimensionPhysicsData.getGravity(body.getLevel()).mul((eased * eased - 1.0) * dt);
            // Adding v * (eased - 1) leaves the velocity at v * eased, so scale 0.5 turns 4 into 2
            // for the solve; the gravity term removes (1 - eased²) of one step's gravity in
            // advance.
            pipeline.addLinearAndAngularVelocity(body, v.mul(eased - 1.0).add(correction), w.mul(eased - 1.0));
        }
        try {
            solve.run();
        } finally {
            scaled.forEach((body, scale) -> {
                if (body.isRemoved()) {
                    return;
                }
                final Vector3d v = pipeline.getLinearVelocity(body, new Vector3d());
                final Vector3d w = pipeline.getAngularVelocity(body, new Vector3d());
                // Adding v * (1/scale - 1) divides by the same eased factor used before the solve,
                // so 2 goes back to 4.
                pipeline.addLinearAndAngularVelocity(body, v.mul(1.0 / scale - 1.0), w.mul(1.0 / scale - 1.0));
                final Pose3d pose = pipeline.readPose(body, new Pose3d());
                // The position is then shifted along gravity by (1 - scale²) * dt² / 2 and applied
                // through teleport.
                pose.position().add(DimensionPhysicsData.getGravity(body.getLevel()).mul((1.0 - scale * scale) * dt * dt * 0.5));
                pipeline.teleport(body, pose.position(), pose.orientation());
            });
            // Held bodies are handled after scaled ones, so a body that is both slowed and held
            // ends at its held pose and velocity.
            HELD.forEach((body, held) -> {
                if (body.isRemoved()) {
                    return;
                }
                final Vector3d v = pipeline.getLinearVelocity(body, new Vector3d());
                final Vector3d w = pipeline.getAngularVelocity(body, new Vector3d());
                // Adding held minus current sets velocities back to the snapshot; this mutates the
                // held vectors, which HELD.clear discards next.
                pipeline.addLinearAndAngularVelocity(body, held.linear.sub(v), held.angular.sub(w));
                pipeline.teleport(body, held.pose.position(), held.pose.orientation());
            });
            HELD.clear();
            // The counter advances once per step, after the solve, even if the solve threw.
            SUBSTEPS.merge(container.getLevel(), 1L, Long::sum);
        }
    }
}
