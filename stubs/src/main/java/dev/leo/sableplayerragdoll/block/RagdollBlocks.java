// Stand-in for the host class dev.leo.sableplayerragdoll.block.RagdollBlocks (not served by any registry).
package dev.leo.sableplayerragdoll.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class RagdollBlocks {
    private static Block ragdollPart;

    public static Block ragdollPart() { return ragdollPart == null ? ragdollPart = new RagdollPartBlock(BlockBehaviour.Properties.of()) : ragdollPart; }
    public static BlockState ragdollPartDefaultState() { return ragdollPart().defaultBlockState(); }
}
