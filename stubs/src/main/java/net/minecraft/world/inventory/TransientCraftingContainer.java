// Stand-in for the host class net.minecraft.world.inventory.TransientCraftingContainer: a width x height grid of stacks.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements CraftingContainer {
    protected final NonNullList<ItemStack> items;
    private final AbstractContainerMenu menu;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) { this.menu = menu; items = NonNullList.withSize(width * height, ItemStack.EMPTY); }

    @Override public int getContainerSize() { return items.size(); }
    /**
     * A slot past the end throws here; the host's container returns an empty stack for it.
     */
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); menu.slotsChanged(this); }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack stack = items.get(slot); items.set(slot, ItemStack.EMPTY); return stack; }
}
