// Stand-in for the host class net.geforcemods.securitycraft.blocks.SpecialDoorBlock (not served by any registry).
package net.geforcemods.securitycraft.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class SpecialDoorBlock extends Block {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    public SpecialDoorBlock(Properties properties) { super(properties); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(OPEN); }
    public boolean isOpen(BlockState state) { return state.getValue(OPEN); }
    /**
     * Sets only OPEN at pos, even when it is unchanged, and plays no sound and emits no game
     * event, unlike vanilla DoorBlock.setOpen.
     */
    public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) { level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_ALL); }
}
