// Stand-in for the host record net.minecraft.world.level.dimension.DimensionType (not served by any registry).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean bedWorks) {
}
