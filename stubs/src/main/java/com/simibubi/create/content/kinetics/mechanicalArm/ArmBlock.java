// Stand-in for the host class com.simibubi.create.content.kinetics.mechanicalArm.ArmBlock (not served by any registry).
package com.simibubi.create.content.kinetics.mechanicalArm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

// The arm block; its block entity (set by the caller: none is registered here) ticks each level tick.
public class ArmBlock extends Block implements EntityBlock {
    public static final BooleanProperty CEILING = BooleanProperty.create("ceiling");

    public ArmBlock(Properties properties) { super(properties); registerDefaultState(defaultBlockState().setValue(CEILING, false)); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(CEILING); }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) { return (l, p, s, be) -> { if (be instanceof ArmBlockEntity arm) arm.tick(); }; }
}
