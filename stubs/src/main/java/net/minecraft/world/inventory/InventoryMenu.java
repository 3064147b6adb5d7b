// Stand-in for the host class net.minecraft.world.inventory.InventoryMenu: the player's menu with its 2x2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    public final Player owner;

    public InventoryMenu(Player owner) { this.owner = owner; }

    public CraftingContainer getCraftSlots() { return craftSlots; }
}
