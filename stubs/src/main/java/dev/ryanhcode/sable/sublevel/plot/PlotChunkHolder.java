// Stand-in for the host class dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder (not served by any registry).
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.chunk.LevelChunk;

public class PlotChunkHolder {
    private final LevelChunk chunk;

    public PlotChunkHolder(LevelChunk chunk) { this.chunk = chunk; }
    public LevelChunk getChunk() { return chunk; }
}
