// Stand-in for the host class com.simibubi.create.AllBlocks (not served by any registry).
package com.simibubi.create;

import com.tterrag.registrate.util.entry.BlockEntry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class AllBlocks {
    public static final BlockEntry<Block> MECHANICAL_ARM = block("mechanical_arm"), MECHANICAL_CRAFTER = block("mechanical_crafter"),
            MECHANICAL_MIXER = block("mechanical_mixer"), SPOUT = block("spout"), ITEM_DRAIN = block("item_drain");

    private static BlockEntry<Block> block(String id) { return new BlockEntry<>(ResourceLocation.fromNamespaceAndPath("create", id)); }
}
