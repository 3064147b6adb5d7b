// Stand-in for the host class net.minecraft.world.level.block.LeverBlock (not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.server.level.ServerLevel;

public class LeverBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public LeverBlock(Properties properties) { super(properties); registerDefaultState(defaultBlockState().setValue(POWERED, false)); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(POWERED); }
    @Override protected boolean isSignalSource(BlockState state) { return true; }
    /**
     * Only cycles POWERED, whereas vanilla also updates the neighbours of the lever and of its
     * support block.
     */
    public void pull(BlockState state, ServerLevel level, BlockPos pos, Player player) { level.setBlock(pos, state.cycle(POWERED), UPDATE_ALL); }
}
