/*
 * Hooks Sable's sub-level physics system so Sandevistan time effects reach the physics step. Each
 * system tick first refreshes the contraption domains for this level. Inside tickPipelinePhysics
 * it then wraps three calls: each body's pre-physics tick, the event platform's pre-physics
 * publish, and the pipeline's physics step. The last two are handed to SandevistanPhysics with the
 * level's sub-level container and a callback that makes the original call, so SandevistanPhysics
 * decides when that call runs. @Pseudo lets the mixin load without failing when the Sable target
 * is absent.
 */
package com.norlatix.mixin;

import com.norlatix.sandevistan.SandevistanContraptions;
import com.norlatix.sandevistan.SandevistanPhysics;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.platform.SableEventPublishPlatform;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Refreshes Sandevistan domains each Sable tick, holds or time-scales each body's pre-physics
 *  tick, and routes the event-force and pipeline-step hooks through SandevistanPhysics. */
@Pseudo
@Mixin(value = SubLevelPhysicsSystem.class, remap = false)
public abstract class SandevistanSablePhysicsMixin {
    /**
     * The system's own level, read by every hook to refresh domains and to look up the sub-level
     * container passed to SandevistanPhysics.
     */
    @Shadow @Final private ServerLevel level;

    @Inject(method = "tick",
            at = @At("HEAD"))
    private void chrome$domains(SubLevelContainer container, CallbackInfo ci) {
        // Runs at the head of tick, before any pipeline work that frame, so hold, scale and the
        // wrapped steps below see domains already updated for this tick.
        SandevistanContraptions.refresh(this.level);
    }

    @WrapOperation(method = "tickPipelinePhysics",
            at = @At(value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/sublevel/ServerSubLevel;prePhysicsTick(Ldev/ryanhcode/sable/sublevel/system/SubLevelPhysicsSystem;Ldev/ryanhcode/sable/api/physics/handle/RigidBodyHandle;D)V"))
    private void chrome$actorTime(ServerSubLevel body, SubLevelPhysicsSystem system,
            RigidBodyHandle handle, double dt, Operation<Void> original) {
        // When hold returns true, this body's pre-physics tick is skipped entirely for this step.
        // Otherwise the original runs with dt multiplied by the body's scale, so a dt of 0.05 with
        // a scale of 0.25 becomes 0.0125.
        if (!SandevistanPhysics.hold(body, system.getPipeline())) {
            original.call(body, system, handle, dt * SandevistanContraptions.scale(body));
        }
    }

    @WrapOperation(method = "tickPipelinePhysics",
            at = @At(value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/platform/SableEventPublishPlatform;prePhysicsTick(Ldev/ryanhcode/sable/sublevel/system/SubLevelPhysicsSystem;D)V"))
    private void chrome$eventForces(SableEventPublishPlatform events,
            SubLevelPhysicsSystem system, double physicsDelta, Operation<Void> original) {
        // The original event publish is passed as a callback rather than invoked here, so it runs
        // only if and when SandevistanPhysics.forces calls it.
        SandevistanPhysics.forces(SubLevelContainer.getContainer(this.level),
                () -> original.call(events, system, physicsDelta));
    }

    @WrapOperation(method = "tickPipelinePhysics",
            at = @At(value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/api/physics/PhysicsPipeline;physicsTick(D)V"))
    private void chrome$step(PhysicsPipeline pipeline, double physicsDelta,
            Operation<Void> original) {
        // The pipeline's step is handed over with its delta and a callback, so
        // SandevistanPhysics.step decides how the original physicsTick is run.
        SandevistanPhysics.step(SubLevelContainer.getContainer(this.level), pipeline, physicsDelta,
                () -> original.call(pipeline, physicsDelta));
    }
}
