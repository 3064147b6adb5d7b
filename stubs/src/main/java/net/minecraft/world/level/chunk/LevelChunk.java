// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunk: a chunk view with no stored sections.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Unlike Minecraft, it holds no sections, so getSections is always empty.
 */
public class LevelChunk {
    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[0];
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(ChunkPos pos) { this.pos = pos; }
    public ChunkPos getPos() { return pos; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public LevelChunkSection[] getSections() { return sections; }
    public int getSectionsCount() { return sections.length; }
    public int getSectionYFromSectionIndex(int index) { return index - 4; }
}
