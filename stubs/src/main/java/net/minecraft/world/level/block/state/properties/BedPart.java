// Stand-in for the host enum net.minecraft.world.level.block.state.properties.BedPart (not served by any registry).
package net.minecraft.world.level.block.state.properties;

public enum BedPart { HEAD, FOOT }
