/*
 * Hooks Sable's Rapier physics pipeline so Sandevistan sees every new constraint and can rescale
 * impulses per body. After addConstraint returns, the two bodies and the resulting handle are
 * reported to SandevistanContraptions. A handle that also implements SandevistanMotorAccess is
 * given those two bodies. Both impulse methods are wrapped whole, and their vectors are scaled by
 * SandevistanPhysics.forceScale for the target body.
 */
package com.norlatix.mixin;

import com.norlatix.sandevistan.SandevistanContraptions;
import com.norlatix.sandevistan.SandevistanMotorAccess;
import com.norlatix.sandevistan.SandevistanPhysics;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Maps connections and scales both existing Sable impulse entry points. */
@Pseudo
@Mixin(targets = "dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline", remap = false)
public abstract class SandevistanSablePipelineMixin {
    /**
     * The pipeline's level, passed to SandevistanContraptions.link so connections are recorded
     * against the right level.
     */
    @Shadow @Final private ServerLevel level;

    @Inject(method = "addConstraint",
            at = @At("RETURN"))
    private void chrome$link(PhysicsPipelineBody a, PhysicsPipelineBody b,
            PhysicsConstraintConfiguration<?> config,
            CallbackInfoReturnable<PhysicsConstraintHandle> ci) {
        // Injected at RETURN so the handle the pipeline just created is available through
        // getReturnValue.
        SandevistanContraptions.link(this.level, a, b, ci.getReturnValue());
        // Only constraint handles that also implement SandevistanMotorAccess receive the pair of
        // bodies.
        if (ci.getReturnValue() instanceof SandevistanMotorAccess access) {
            access.chrome$bodies(a, b);
        }
    }

    @WrapMethod(method = "applyImpulse")
    private void chrome$impulse(PhysicsPipelineBody body, Vector3dc point, Vector3dc impulse,
            Operation<Void> original) {
        // A scale of exactly 1.0 passes the caller's vector through untouched.
        double scale = SandevistanPhysics.forceScale(body);
        // For any other scale, JOML's mul with a destination writes into a new Vector3d, so the
        // caller's vector is left unchanged. For example, an impulse of (2, 0, 0) at scale 0.5
        // arrives as (1, 0, 0).
        original.call(body, point, scale == 1.0 ? impulse : impulse.mul(scale, new Vector3d()));
    }

    @WrapMethod(method = "applyLinearAndAngularImpulse")
    private void chrome$impulse(PhysicsPipelineBody body, Vector3dc linear, Vector3dc angular,
            boolean wake, Operation<Void> original) {
        double scale = SandevistanPhysics.forceScale(body);
        // The linear and angular impulses share one scale, and the wake flag is forwarded as given
        // in both branches.
        if (scale == 1.0) {
            original.call(body, linear, angular, wake);
        } else {
            original.call(body, linear.mul(scale, new Vector3d()),
                    angular.mul(scale, new Vector3d()), wake);
        }
    }
}
