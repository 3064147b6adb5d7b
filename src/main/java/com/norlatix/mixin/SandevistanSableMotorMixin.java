package com.norlatix.mixin;

import com.norlatix.sandevistan.SandevistanContraptions;
import com.norlatix.sandevistan.SandevistanMotorAccess;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.constraint.ConstraintJointAxis;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.EnumMap;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/// Scales the motors passed to [#setMotor] by the scale of the constraint's sub-level body, and remembers
/// each motor so all of them can be reapplied.
@Pseudo
@Mixin(targets = "dev.ryanhcode.sable.physics.impl.rapier.constraint.RapierConstraintHandle",remap = false)
public abstract class SandevistanSableMotorMixin implements SandevistanMotorAccess {
    /**
     * Set through chrome$bodies. Until then both are null, so motors are set with scale 1.0.
     */
    @Unique private PhysicsPipelineBody chrome$a;
    @Unique private PhysicsPipelineBody chrome$b;

    /// Every motor set on this constraint, by axis, so that all of them can be reapplied.
    @Unique private final Map<ConstraintJointAxis, Motor> chrome$motors
            = new EnumMap<>(ConstraintJointAxis.class);

    /**
     * Replacing the bodies does not reapply motors. chrome$refreshMotors does that with the new
     * scale.
     */
    @Override
    public void chrome$bodies(PhysicsPipelineBody a, PhysicsPipelineBody b) {
        this.chrome$a = a;
        this.chrome$b = b;
    }

    @Shadow
    public abstract void setMotor(
            ConstraintJointAxis axis, double strength, double frequency, double dampingRatio,
            boolean clampForce, double maxForce
    );

    @Override
    public void chrome$refreshMotors() {
        // Iterates a copy because each setMotor call goes through chrome$motor, which writes to
        // chrome$motors during the loop.
        for (var e : new EnumMap<>(chrome$motors).entrySet()) {
            var m = e.getValue();
            // Passes the stored unscaled values, so the current scale is applied once and never
            // compounds.
            this.setMotor(e.getKey(), m.target(), m.stiffness(), m.damping(), m.limited(), m.maximum());
        }
    }

    /**
     * Example: with s = 2, stiffness 10 and maximum 50 reach the motor as 40 and 200, and damping
     * 3 as 6. Target and limited pass unchanged.
     */
    @WrapMethod(method = "setMotor")
    private void chrome$motor(
            ConstraintJointAxis axis,
            double target,
            double stiffness,
            double damping,
            boolean limited,
            double maximum,
            Operation<Void> original
    ) {
        // The values are stored as given, before scaling, so a refresh can rescale from them.
        this.chrome$motors.put(axis, new Motor(target, stiffness, damping, limited, maximum));

        // The scale comes from whichever body is a sub-level, the first one preferred.
        double s = this.chrome$a instanceof SubLevel a ? SandevistanContraptions.scale(a)
                : this.chrome$b instanceof SubLevel b ? SandevistanContraptions.scale(b)
                : 1.0;

        // Stiffness and maximum scale with s², damping with s.
        original.call(
                axis,
                target,
                stiffness * s * s,
                damping * s,
                limited,
                maximum * s * s
        );
    }
}
