// Stand-in for the host class net.minecraft.world.level.block.RedstoneTorchBlock (not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * No LIT property, unlike Minecraft's RedstoneTorchBlock.
 */
public class RedstoneTorchBlock extends Block {
    public RedstoneTorchBlock(Properties properties) { super(properties); }
    @Override protected boolean isSignalSource(BlockState state) { return true; }
}
