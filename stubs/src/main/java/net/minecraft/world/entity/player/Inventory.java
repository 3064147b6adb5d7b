// Stand-in for the host class net.minecraft.world.entity.player.Inventory: 36 slots, 4 armor, offhand; selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) { if (slot < list.size()) return list.get(slot); slot -= list.size(); }
        return ItemStack.EMPTY;
    }
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) { if (slot < list.size()) { list.set(slot, stack); return; } slot -= list.size(); }
    }
    /**
     * Returns true only when the whole stack fits; the host's inventory returns true when any part
     * is added, fills the held and offhand slots first, and lets creative players take all.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack held = items.get(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (moved > 0) { held.grow(moved); stack.shrink(moved); }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) { items.set(i, stack.copy()); stack.setCount(0); }
        }
        return stack.isEmpty();
    }
    public void setChanged() {}
}
