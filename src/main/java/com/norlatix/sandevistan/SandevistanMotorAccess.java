package com.norlatix.sandevistan;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;

/** Bridge from each Sable motor to the clocks of its physical bodies. */
public interface SandevistanMotorAccess {
    record Motor(double target, double stiffness, double damping, boolean limited, double maximum) {
    }

    /**
     * Gives the motor the two bodies it joins, so it can look up their clocks.
     */
    void chrome$bodies(PhysicsPipelineBody first, PhysicsPipelineBody second);

    /**
     * Called by SandevistanContraptions.refresh after groups are reassigned.
     */
    void chrome$refreshMotors();
}
