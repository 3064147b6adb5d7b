// Stand-in for the host class com.tterrag.registrate.util.entry.ItemEntry (not served by any registry).
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemEntry<T extends Item> extends ItemProviderEntry implements Supplier<T> {
    public ItemEntry(ResourceLocation id) { super(id); }
    @SuppressWarnings("unchecked") @Override public T get() { return (T) asItem(); }
}
