// Stand-in for the host class dev.leo.sableplayerragdoll.block.RagdollPartBlock (not served by any registry).
package dev.leo.sableplayerragdoll.block;

import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class RagdollPartBlock extends Block {
    public static final EnumProperty<RagdollPartBlockEntity.BodyPart> BODY_PART = EnumProperty.create("body_part", RagdollPartBlockEntity.BodyPart.class);

    public RagdollPartBlock(Properties properties) { super(properties); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(BODY_PART); }
}
