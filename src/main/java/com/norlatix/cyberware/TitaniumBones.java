package com.norlatix.cyberware;

import com.norlatix.mixin.CraftingGridAccessor;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;

/**
 * Titanium Bones: the player's own 2×2 crafting grid becomes carried storage. While the implant
 * is installed the grid is saved with the player; on death it drops like the inventory, and when
 * the implant comes out its content is handed back.
 */
public final class TitaniumBones {
    private static final String GRID = "TitaniumBonesGrid";

    /**
     * The implant left its socket: the grid's items go straight back to the player, not through
     * Installing.returnItem, whose capture during surgery would take them for the removed implant.
     */
    public static void removed(Player player) {
        CraftingContainer grid = player.inventoryMenu.getCraftSlots();
        for (int slot = 0; slot < grid.getContainerSize(); slot++) {
            ItemStack stack = grid.removeItemNoUpdate(slot);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
        player.inventoryMenu.slotsChanged(grid);
    }

    public static void save(Player player, CompoundTag tag) {
        if (!Implant.TITANIUM_BONES.installed(player)) return;
        CompoundTag grid = new CompoundTag();
        ContainerHelper.saveAllItems(grid, items(player), player.registryAccess());
        tag.put(GRID, grid);
    }

    /** Fills the grid without notifying the menu: the player is still being loaded. */
    public static void load(Player player, CompoundTag tag) {
        if (tag.contains(GRID)) ContainerHelper.loadAllItems(tag.getCompound(GRID), items(player), player.registryAccess());
    }

    /** Drops the grid with the inventory; with keepInventory it moves into the inventory, which is kept. */
    public static void dropOnDeath(Player player) {
        boolean keep = player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
        CraftingContainer grid = player.inventoryMenu.getCraftSlots();
        for (int slot = 0; slot < grid.getContainerSize(); slot++) {
            ItemStack stack = grid.removeItemNoUpdate(slot);
            if (stack.isEmpty()) continue;
            if (keep) Installing.returnItem(player, stack);
            else player.drop(stack, true, false);
        }
    }

    private static NonNullList<ItemStack> items(Player player) {
        return ((CraftingGridAccessor) player.inventoryMenu.getCraftSlots()).chrome$items();
    }
}
