// Stand-in for the host class net.minecraft.commands.arguments.item.ItemInput: a parsed item.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemInput(Item item) {
    public Item getItem() { return item; }
    public ItemStack createItemStack(int count, boolean allowOversizedStacks) { return new ItemStack(item, count); }
}
