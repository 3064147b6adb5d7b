// Stand-in for the host enum net.minecraft.world.level.block.RenderShape (not served by any registry).
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
