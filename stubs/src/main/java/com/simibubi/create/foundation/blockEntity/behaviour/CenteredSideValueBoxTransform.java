// Stand-in for the host class com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform (not served by any registry).
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.function.BiPredicate;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class CenteredSideValueBoxTransform extends ValueBoxTransform {
    public final BiPredicate<BlockState, Direction> allowedDirections;

    public CenteredSideValueBoxTransform(BiPredicate<BlockState, Direction> allowedDirections) { this.allowedDirections = allowedDirections; }
}
