// Stand-in for the host class dev.ryanhcode.sable.sublevel.plot.LevelPlot (not served by any registry).
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;

public class LevelPlot {
    protected BlockPos centerBlock = BlockPos.ZERO;

    public BlockPos getCenterBlock() { return centerBlock; }
    public void updateBoundingBox() {}
}
