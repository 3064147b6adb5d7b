// Stand-in for the host class net.minecraft.world.level.block.Blocks: the vanilla blocks used here, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * Only the lever keeps its vanilla class; the redstone block, lamp and tripwire hook are plain
 * Blocks.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of()));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Block(Properties.of()));
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", new Block(Properties.of()));

    private static <B extends Block> B register(String name, B block) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block); }
}
