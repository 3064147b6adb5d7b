// Stand-in for the host class com.simibubi.create.content.redstone.link.RedstoneLinkBlockEntity (not served by any registry).
package com.simibubi.create.content.redstone.link;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class RedstoneLinkBlockEntity extends SmartBlockEntity {
    private int signal;

    public RedstoneLinkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    public int getReceivedSignal() { return signal; }
    public void setSignal(int power) { signal = power; }
}
