/*
 * Describes one time-slowing field: its owner, dimension, centre, size, slowdown, origin and mode.
 * The shorter constructor defaults the mode to SANDEVISTAN. The owner is immune except in REFLEX
 * mode. Membership is an axis-aligned square in X and Z that ignores height, with radius as half
 * the side.
 */
package com.norlatix.sandevistan;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record TimeField(UUID owner, ResourceKey<Level> dimension, double x, double y, double z,
        double radius, int slowdown, long origin, int mode) {

    public static final int SANDEVISTAN = 0;
    public static final int REFLEX = 1;
    public static final int REVULSOR = 2;

    public TimeField(final UUID owner, final ResourceKey<Level> dimension, final double x, final double y,
                     final double z, final double radius, final int slowdown, final long origin) {
        this(owner, dimension, x, y, z, radius, slowdown, origin, SANDEVISTAN);
    }

    public boolean ownerImmune() {
        return this.mode != REFLEX;
    }

    /**
     * Ignores y, so a field covers every height within its square.
     */
    public boolean contains(final double px, final double pz) {
        return contains(this.x, this.z, px, pz, this.radius);
    }

    public static boolean contains(final double centerX, final double centerZ,
                                   final double x, final double z, final double halfSize) {
        // Edges count as inside: with centre (0, 0) and half-size 5, the point (5, -5) is inside
        // and (5.1, 0) is outside.
        return Math.abs(x - centerX) <= halfSize && Math.abs(z - centerZ) <= halfSize;
    }
}
