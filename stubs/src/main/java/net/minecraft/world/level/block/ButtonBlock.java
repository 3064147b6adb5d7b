// Stand-in for the host class net.minecraft.world.level.block.ButtonBlock (not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.server.level.ServerLevel;

public class ButtonBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public ButtonBlock(Properties properties) { super(properties); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(POWERED); }
    @Override protected boolean isSignalSource(BlockState state) { return true; }
    /**
     * Only sets POWERED, whereas vanilla also plays a sound and schedules the tick that releases
     * the button.
     */
    public void press(BlockState state, ServerLevel level, BlockPos pos, Player player) { level.setBlock(pos, state.setValue(POWERED, true), UPDATE_ALL); }
}
