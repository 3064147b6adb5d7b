// Stand-in for the host enum net.minecraft.world.level.block.state.properties.DoubleBlockHalf (not served by any registry).
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
