package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;

/**
 * Every implant slot row. {@link #index} identifies the row numerically and {@link #key} is
 * its config-key root.
 */
public enum ImplantCategory {
    /**
     * Indices run 0 to 8 and are stored in a field, so reordering constants does not change them.
     * byIndex finds rows by this field, not by ordinal.
     */
    CIRCULATORY(0, "circulatory_system", 3),
    FRONTAL_CORTEX(1, "frontal_cortex", 3),
    SKELETON(2, "skeleton", 3),
    NERVOUS_SYSTEM(3, "nervous_system", 3),
    INTEGUMENTARY_SYSTEM(4, "integumentary_system", 3),
    LEGS(5, "legs", 1),
    HANDS(6, "hands", 2),
    FACE(7, "face", 2),
    OPERATING_SYSTEM(8, "operating_system", 1);

    public final int index;
    /** The row's config-key root. */
    public final String key;

    private final int sockets;

    ImplantCategory(int index, String key, int sockets) {
        this.index = index;
        this.key = key;
        this.sockets = sockets;
    }

    /**
     * How many of this slot a body may take: the configured "sockets" value, read live with
     * the built-in count as default, and never less than one.
     */
    public int sockets() {
        // A configured 0 or negative value gives 1. With no value set, the built-in count is used,
        // such as 3 for SKELETON.
        return Math.max(1, ImplantSettings.istat(key, "sockets", sockets));
    }

    public static ImplantCategory byIndex(int index) {
        for (ImplantCategory category : values()) {
            if (category.index == index) return category;
        }
        // Returns null for an index outside 0 to 8.
        return null;
    }

    /**
     * Looks a row up by its config-key root.
     */
    public static ImplantCategory byKey(String key) {
        for (ImplantCategory category : values()) {
            if (category.key.equals(key)) return category;
        }
        return null;
    }
}
