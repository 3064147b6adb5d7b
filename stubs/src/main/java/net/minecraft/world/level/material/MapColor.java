// Stand-in for the host class net.minecraft.world.level.material.MapColor (not served by any registry).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0), COLOR_ORANGE = new MapColor(0xD87F33), EMERALD = new MapColor(0x00D93A);
    public final int col;

    private MapColor(int col) { this.col = col; }
}
