// Stand-in for the host class net.minecraft.world.level.block.state.BlockState: one block with property values.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }
    public void onCaughtFire(Level level, BlockPos pos, Direction face, LivingEntity igniter) { getBlock().onCaughtFire(this, level, pos, face, igniter); }
}
