// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunkSection: 16^3 block states.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Nothing writes states here, so every read gives air, unlike Minecraft.
 */
public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];

    public BlockState getBlockState(int x, int y, int z) { BlockState s = states[(y << 8) | (z << 4) | x]; return s == null ? Blocks.AIR.defaultBlockState() : s; }
    public boolean hasOnlyAir() { for (BlockState s : states) if (s != null && !s.isAir()) return false; return true; }
}
