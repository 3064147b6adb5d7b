// Stand-in for the host class net.minecraft.world.level.block.DiodeBlock (not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * This stub is concrete, unlike Minecraft's DiodeBlock, which is abstract.
 */
public class DiodeBlock extends Block {
    public DiodeBlock(Properties properties) { super(properties); }
    @Override protected boolean isSignalSource(BlockState state) { return true; }
}
