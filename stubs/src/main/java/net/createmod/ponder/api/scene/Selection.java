// Stand-in for the host class net.createmod.ponder.api.scene.Selection (not served by any registry).
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;

public class Selection {
    public final Set<BlockPos> positions = new LinkedHashSet<>();

    public Selection add(Selection other) { Selection s = new Selection(); s.positions.addAll(positions); s.positions.addAll(other.positions); return s; }
}
