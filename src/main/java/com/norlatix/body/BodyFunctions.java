/*
 * Derives penalty fractions from which limbs a LimbState marks missing; BodyRestrictions subtracts
 * speed, jump and attackSpeed from attributes, while mining is used as a direct break-speed
 * factor. A missing torso gives the worst result for every field.
 */
package com.norlatix.body;

/** Movement, jump, attack and mining penalties derived from missing limbs. */
public final class BodyFunctions {
    public static int usableHands(LimbState state) {
        return (state.isMissing(BodyPart.LEFT_HAND) ? 0 : 1) + (state.isMissing(BodyPart.RIGHT_HAND) ? 0 : 1);
    }

    public record Penalties(double speed, double jump, double attackSpeed, double mining) {
    }

    public static Penalties penalties(LimbState state) {
        if (state.isMissing(BodyPart.BODY)) return new Penalties(1, 1, 1, 0);
        int legs = (state.isMissing(BodyPart.LEFT_LEG) ? 1 : 0) + (state.isMissing(BodyPart.RIGHT_LEG) ? 1 : 0);
        int feet = (state.isMissing(BodyPart.LEFT_FOOT) ? 1 : 0) + (state.isMissing(BodyPart.RIGHT_FOOT) ? 1 : 0);
        // Legs are checked before feet, so a missing leg hides its foot: one leg gives 0.45, while
        // both feet with legs intact give 0.60.
        double speed = legs == 2 ? 0.95 : legs == 1 ? 0.45 : feet == 2 ? 0.60 : feet == 1 ? 0.20 : 0;
        double jump = legs == 2 ? 1.0 : legs == 1 ? 0.60 : feet == 2 ? 0.50 : feet == 1 ? 0.20 : 0;
        int hands = usableHands(state);
        return new Penalties(speed, jump, hands == 1 ? 0.25 : 0, hands == 0 ? 0 : hands == 1 ? 0.75 : 1);
    }

    /**
     * Jump reaches 1.0 only with both legs or the torso missing.
     */
    public static boolean canJump(LimbState state) {
        return penalties(state).jump() < 1.0;
    }
}
