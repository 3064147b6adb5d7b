// Stand-in for the host class net.geforcemods.securitycraft.blocks.reinforced.ReinforcedDoorBlock (not served by any registry).
package net.geforcemods.securitycraft.blocks.reinforced;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class ReinforcedDoorBlock extends Block {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    public ReinforcedDoorBlock(Properties properties) { super(properties); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(OPEN); }
    public void setDoorState(Level level, BlockPos pos, BlockState state, boolean open) { level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_ALL); }
}
