// Stand-in for the host class net.minecraft.world.level.block.TrapDoorBlock (not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class TrapDoorBlock extends Block {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    private final BlockSetType type;

    public TrapDoorBlock(BlockSetType type, Properties properties) { super(properties); this.type = type; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(OPEN); }
    protected BlockSetType getType() { return type; }
    /**
     * Only cycles OPEN, whereas vanilla also plays the open or close sound.
     */
    protected void toggle(BlockState state, Level level, BlockPos pos, Player player) { level.setBlock(pos, state.cycle(OPEN), UPDATE_ALL); }
}
