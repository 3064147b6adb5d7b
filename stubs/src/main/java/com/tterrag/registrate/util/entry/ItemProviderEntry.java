// Stand-in for the host class com.tterrag.registrate.util.entry.ItemProviderEntry (not served by any registry).
package com.tterrag.registrate.util.entry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Registers a bare Item on the first asItem call, while Registrate entries only fetch an item
 * registered earlier.
 */
public class ItemProviderEntry implements ItemLike {
    private final ResourceLocation id;
    private Item item;

    public ItemProviderEntry(ResourceLocation id) { this.id = id; }
    @Override public Item asItem() { return item != null ? item : (item = Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()))); }
    public ItemStack asStack() { return new ItemStack(asItem()); }
    public boolean isIn(ItemStack stack) { return stack.is(asItem()); }
}
