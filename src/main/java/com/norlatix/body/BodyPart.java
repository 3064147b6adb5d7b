package com.norlatix.body;

import java.util.Locale;

/** The connected humanoid body parts. */
public enum BodyPart {
    /**
     * Ordinals define bit(), so reordering or inserting constants changes the meaning of every
     * missing mask.
     */
    LEFT_ARM,
    RIGHT_ARM,
    LEFT_HAND,
    RIGHT_HAND,
    LEFT_LEG,
    RIGHT_LEG,
    LEFT_FOOT,
    RIGHT_FOOT,
    HEAD,
    /** The torso; root of the arms and legs. */
    BODY;

    /** Stable serialization key. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** This part's bit in a missing-part mask. */
    public int bit() {
        return 1 << ordinal();
    }

    /** Anatomical parent, or null for the head and body. */
    public BodyPart parent() {
        return switch (this) {
            case LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG -> BODY;
            case LEFT_HAND -> LEFT_ARM;
            case RIGHT_HAND -> RIGHT_ARM;
            case LEFT_FOOT -> LEFT_LEG;
            case RIGHT_FOOT -> RIGHT_LEG;
            case HEAD, BODY -> null;
        };
    }

    /** This part and every anatomical descendant. */
    public int subtreeMask() {
        return switch (this) {
            case LEFT_ARM -> bit() | LEFT_HAND.bit();
            case RIGHT_ARM -> bit() | RIGHT_HAND.bit();
            case LEFT_LEG -> bit() | LEFT_FOOT.bit();
            case RIGHT_LEG -> bit() | RIGHT_FOOT.bit();
            // 0xFF covers the first eight ordinals (arms, hands, legs and feet) but not HEAD.
            // Losing the body never removes the head.
            case BODY -> bit() | 0xFF;
            default -> bit();
        };
    }

    /** Resolve a key, ignoring case; "torso" maps to BODY. */
    public static BodyPart fromKey(String key) {
        if (key.equalsIgnoreCase("torso")) return BODY;
        // An unknown key makes valueOf throw IllegalArgumentException.
        return valueOf(key.toUpperCase(Locale.ROOT));
    }

    /** Only the head is vital. */
    public boolean isVital() {
        return this == HEAD;
    }

    /** Integrity pool of this part as a fraction of max health, at least 1. */
    public float maxIntegrity(float playerMaxHealth) {
        float fraction = switch (this) {
            case LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG -> 0.75f;
            case LEFT_HAND, RIGHT_HAND, LEFT_FOOT, RIGHT_FOOT -> 0.4f;
            case HEAD -> 1f;
            case BODY -> 2f;
        };
        // The floor of 1 keeps every pool positive. At 20 max health, an arm gets 15, a hand 8 and
        // the body 40.
        return Math.max(1f, playerMaxHealth * fraction);
    }
}
