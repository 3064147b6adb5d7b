// Stand-in for the host class dev.ryanhcode.sable.api.SubLevelAssemblyHelper (not served by any registry).
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class SubLevelAssemblyHelper {
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Set<BlockPos> blocks, BoundingBox3i bounds) { return null; }
}
