// Stand-in for the host class net.minecraft.world.level.block.RedStoneWireBlock (not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * No POWER or side properties, unlike Minecraft's RedStoneWireBlock.
 */
public class RedStoneWireBlock extends Block {
    public RedStoneWireBlock(Properties properties) { super(properties); }
    @Override protected boolean isSignalSource(BlockState state) { return true; }
}
