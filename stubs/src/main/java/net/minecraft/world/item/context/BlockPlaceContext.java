// Stand-in for the host class net.minecraft.world.item.context.BlockPlaceContext: where a block item places its block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) { super(context.level, context.player, context.hand, context.stack, context.hit); }
    @Override public BlockPos getClickedPos() {
        BlockPos pos = super.getClickedPos();
        // Rechecks on each call; the real class decides this once, at construction.
        return getLevel().getBlockState(pos).canBeReplaced(this) ? pos : pos.relative(getClickedFace());
    }
}
