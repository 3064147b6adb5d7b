// Stand-in for the host class net.createmod.ponder.api.scene.SceneBuildingUtil (not served by any registry).
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final SelectionUtil select = new SelectionUtil();
    private final VectorUtil vector = new VectorUtil();

    public SelectionUtil select() { return select; }
    public VectorUtil vector() { return vector; }

    public static class SelectionUtil {
        public Selection position(BlockPos pos) { Selection s = new Selection(); s.positions.add(pos.immutable()); return s; }
        public Selection fromTo(BlockPos a, BlockPos b) { Selection s = new Selection(); BlockPos.betweenClosed(a, b).forEach(p -> s.positions.add(p.immutable())); return s; }
    }

    public static class VectorUtil {
        public Vec3 centerOf(BlockPos pos) { return Vec3.atCenterOf(pos); }
        public Vec3 topOf(BlockPos pos) { return Vec3.atCenterOf(pos).add(0, 0.5, 0); }
    }
}
