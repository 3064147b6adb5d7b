// Stand-in for the host class dev.ryanhcode.sable.Sable (not served by any registry).
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Sable {
    public static final Helper HELPER = new Helper();

    public static class Helper {
        public SubLevel getContaining(Level level, Vec3 position) { return null; }
        public SubLevel getContaining(Level level, BlockPos position) { return null; }
    }
}
