// Stand-in for the host class com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer (not served by any registry).
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class KineticBlockEntityRenderer {
    public static float getRotationOffsetForPosition(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) { return 0; }
}
