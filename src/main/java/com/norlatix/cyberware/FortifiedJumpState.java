/*
 * A press-and-hold state machine for a charged jump. press starts a hold. tick builds charge only
 * while the player is grounded after having been airborne since the press. release turns the
 * charge into a jump velocity and resets the state. A charge of -1 means not charging.
 */
package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;

public final class FortifiedJumpState {

    public static final int MAX_CHARGE = 40;

    private boolean held;
    private boolean airborne;
    private int charge = -1;

    public void press(boolean grounded) {
        // A repeated press while held is ignored, so it cannot reset the charge.
        if (held) return;
        held = true;
        airborne = !grounded;
        charge = -1;
    }

    public void tick(boolean grounded) {
        if (!held) return;
        // Leaving the ground drops any charge, so charge builds only on the ground after an
        // airborne spell.
        if (!grounded) {
            airborne = true;
            charge = -1;
        } else if (airborne) {
            // max(0, charge) turns -1 into 0, so the first grounded tick gives 1; the result is
            // capped at the configured tick count.
            charge = Math.min(
                    ImplantSettings.ticks("fortified_ankles", "charge_seconds", MAX_CHARGE),
                    Math.max(0, charge) + 1);
        }
    }

    public boolean held() {
        return held;
    }

    public boolean charging() {
        return charge >= 0;
    }

    public double release(boolean grounded) {
        // With default settings, a full charge of 40/40 gives 0.42 + 0.58 = 1.0, and 20 ticks
        // gives 0.71. Releasing in the air or without charge gives 0.
        var velocity = grounded && charging()
                ? ImplantSettings.stat("fortified_ankles", "base_jump_velocity", 0.42)
                + ImplantSettings.stat("fortified_ankles", "charged_jump_velocity_bonus", 0.58) * charge
                    / ImplantSettings.ticks("fortified_ankles", "charge_seconds", MAX_CHARGE)
                : 0.0;
        // The state resets even when no jump is produced.
        cancel();
        return velocity;
    }

    public void cancel() {
        held = false;
        airborne = false;
        charge = -1;
    }
}
