// Stand-in for the host class net.minecraft.world.level.block.LiquidBlock (not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FlowingFluid;

public class LiquidBlock extends Block {
    protected final FlowingFluid fluid;

    /**
     * No LEVEL property, unlike Minecraft's LiquidBlock.
     */
    public LiquidBlock(FlowingFluid fluid, Properties properties) { super(properties); this.fluid = fluid; }
}
