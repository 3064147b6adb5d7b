// Stand-in for the host class com.tterrag.registrate.util.entry.BlockEntry (not served by any registry).
package com.tterrag.registrate.util.entry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockEntry<T extends Block> extends ItemProviderEntry {
    public BlockEntry(ResourceLocation id) { super(id); }
}
