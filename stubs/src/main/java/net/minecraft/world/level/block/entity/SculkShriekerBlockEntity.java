// Stand-in for the host class net.minecraft.world.level.block.entity.SculkShriekerBlockEntity (not served by any registry).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SculkShriekerBlockEntity extends BlockEntity {
    /**
     * Minecraft's constructor takes only pos and state.
     */
    public SculkShriekerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
}
