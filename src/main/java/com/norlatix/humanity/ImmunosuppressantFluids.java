/*
 * Defines two immunosuppressant liquids and queues the registry entries each one needs. Each
 * Liquid constructor adds a fluid type, a source fluid, a flowing fluid, a liquid block and a
 * bucket to four deferred registers that share one namespace. Both fluids share one lazily built
 * properties object that links all five entries. Nothing is created until register hands the four
 * registers to the event bus and their suppliers run.
 */
package com.norlatix.humanity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The two immunosuppressant liquids, each with a fluid type, source and flowing fluids, a block and a
 *  bucket. The suppression rules themselves live in {@link Suppression}. */
public final class ImmunosuppressantFluids {
    public static final int STANDARD_COLOR = 0xFF12FF22;
    public static final int MILITARY_COLOR = 0xFF0FB46A;

    /**
     * The four registers are declared above STANDARD and MILITARY so that they already exist when
     * those liquids' constructors add entries to them during static initialisation.
     */
    public static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "norlatix");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "norlatix");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("norlatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("norlatix");

    /** One liquid: its fluid type, the fluids, block and bucket that carry it, and its name and colour. */
    public static final class Liquid {
        public final String name;
        public final int color;
        public final DeferredHolder<FluidType, FluidType> type;
        public final DeferredHolder<Fluid, FlowingFluid> source;
        public final DeferredHolder<Fluid, FlowingFluid> flowing;
        public final DeferredBlock<LiquidBlock> block;
        public final DeferredItem<BucketItem> bucket;
        private BaseFlowingFluid.Properties properties;

        /**
         * Assigns every holder field before any supplier can run, so each lambda here may read
         * source, flowing, type, block or bucket through this.
         */
        private Liquid(String name, int color) {
            this.name = name;
            this.color = color;
            this.type = TYPES.register(name, () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.norlatix." + name)
                    .density(1100) // Heavier than water, lighter than lava.
                    .viscosity(1300)
                    .canDrown(true).canSwim(true).canExtinguish(true).supportsBoating(false)));
            // The suppliers below only run at registration, after every holder of this liquid exists.
            this.source = FLUIDS.register(name, () -> new BaseFlowingFluid.Source(properties()));
            // Both fluid suppliers call properties(), so the source and flowing fluids, registered
            // as name and "flowing_" + name, get one shared Properties object.
            this.flowing = FLUIDS.register("flowing_" + name, () -> new BaseFlowingFluid.Flowing(properties()));
            // source.get() only resolves once the fluid registry has been filled, so this supplier
            // depends on fluid registration running before block registration.
            this.block = BLOCKS.register(name, () -> new LiquidBlock(source.get(), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.EMERALD).replaceable().noCollission().strength(100F)
                    .pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
            // The bucket id appends "_bucket", e.g. standard_immunosuppressant_bucket.
            this.bucket = ITEMS.register(name + "_bucket", () -> new BucketItem(source.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));
        }

        /** Built on first use and shared by the source and flowing fluids. */
        private BaseFlowingFluid.Properties properties() {
            // Whichever fluid supplier runs first builds the object, and the second gets the same
            // instance.
            if (properties == null) {
                properties = new BaseFlowingFluid.Properties(type, source, flowing).block(block).bucket(bucket)
                        .slopeFindDistance(3).levelDecreasePerBlock(2).tickRate(15);
            }
            return properties;
        }

        /**
         * Gives the same id as the source fluid and the block, e.g.
         * norlatix:standard_immunosuppressant.
         */
        public ResourceLocation id() {
            return ResourceLocation.fromNamespaceAndPath("norlatix", name);
        }
    }

    public static final Liquid STANDARD = new Liquid("standard_immunosuppressant", STANDARD_COLOR);
    public static final Liquid MILITARY = new Liquid("military_immunosuppressant", MILITARY_COLOR);

    /**
     * Lists STANDARD first, then MILITARY.
     */
    public static final Liquid[] ALL = {STANDARD, MILITARY};

    /**
     * Hooks each queued register onto the bus, which is when the suppliers above get run.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
        FLUIDS.register(bus);
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }
}
