// Stand-in for the host class com.simibubi.create.foundation.blockEntity.SmartBlockEntity (not served by any registry).
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SmartBlockEntity extends BlockEntity {
    protected final List<BlockEntityBehaviour> behaviours = new ArrayList<>();

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); addBehaviours(behaviours); }
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}
    /**
     * Ticks no behaviours here, unlike the public class, which ticks each added behaviour.
     */
    public void tick() {}
    public void sendData() {}
}
