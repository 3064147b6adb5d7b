// Stand-in for the host class net.minecraft.core.Direction (not served by any registry).
package net.minecraft.core;

import org.joml.Vector3f;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final Vec3i normal;
    private final int data2d;

    Direction(int x, int y, int z, int data2d) { this.normal = new Vec3i(x, y, z); this.data2d = data2d; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Vec3i getNormal() { return normal; }
    public Vector3f step() { return new Vector3f(getStepX(), getStepY(), getStepZ()); }
    public Axis getAxis() { return normal.getX() != 0 ? Axis.X : normal.getY() != 0 ? Axis.Y : Axis.Z; }
    public Direction getOpposite() { return values()[ordinal() ^ 1]; }
    public int get2DDataValue() { return data2d; }
    /**
     * Negatives wrap by floorMod here, so -1 gives EAST; the game takes the absolute remainder,
     * giving WEST.
     */
    public static Direction from2DDataValue(int v) { for (Direction d : values()) if (d.data2d == Math.floorMod(v, 4)) return d; return NORTH; }
    /**
     * UP and DOWN return themselves here; the game throws for vertical directions.
     */
    public Direction getClockWise() { return this == NORTH ? EAST : this == EAST ? SOUTH : this == SOUTH ? WEST : this == WEST ? NORTH : this; }
    public float toYRot() { return (data2d & 3) * 90; }
    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5)); }
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH; double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) { double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ(); if (dot > bestDot) { bestDot = dot; best = d; } }
        return best;
    }

    public enum Axis {
        X, Y, Z;
        public boolean isHorizontal() { return this != Y; }
    }
}
