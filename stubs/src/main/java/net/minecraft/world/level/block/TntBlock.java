// Stand-in for the host class net.minecraft.world.level.block.TntBlock (not served by any registry).
package net.minecraft.world.level.block;

/**
 * No UNSTABLE property, unlike Minecraft's TntBlock.
 */
public class TntBlock extends Block {
    public TntBlock(Properties properties) { super(properties); }
}
