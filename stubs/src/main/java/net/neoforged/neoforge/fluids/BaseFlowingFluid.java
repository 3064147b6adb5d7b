// Stand-in for NeoForge net.neoforged.neoforge.fluids.BaseFlowingFluid: a flowing fluid built from suppliers of its type, source, flowing form, block and bucket.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public abstract class BaseFlowingFluid extends FlowingFluid {
    /**
     * Nothing reads these properties here, so they shape no behaviour, unlike NeoForge, whose
     * fluids take source, flowing form, block, bucket and rates from them.
     */
    private final Properties properties;
    protected BaseFlowingFluid(Properties properties) { this.properties = properties; }

    public static class Source extends BaseFlowingFluid { public Source(Properties properties) { super(properties); } }
    public static class Flowing extends BaseFlowingFluid { public Flowing(Properties properties) { super(properties); } }

    public static class Properties {
        private final Supplier<? extends FluidType> type;
        private final Supplier<? extends Fluid> still, flowing;
        private Supplier<? extends LiquidBlock> block;
        private Supplier<? extends Item> bucket;
        private int slopeFindDistance = 4, levelDecreasePerBlock = 1, tickRate = 5;
        public Properties(Supplier<? extends FluidType> type, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) { this.type = type; this.still = still; this.flowing = flowing; }
        public Properties block(Supplier<? extends LiquidBlock> block) { this.block = block; return this; }
        public Properties bucket(Supplier<? extends Item> bucket) { this.bucket = bucket; return this; }
        public Properties slopeFindDistance(int v) { slopeFindDistance = v; return this; }
        public Properties levelDecreasePerBlock(int v) { levelDecreasePerBlock = v; return this; }
        public Properties tickRate(int v) { tickRate = v; return this; }
    }
}
