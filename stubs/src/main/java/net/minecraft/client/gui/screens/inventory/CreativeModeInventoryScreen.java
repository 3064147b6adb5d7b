// Stand-in for the host class net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen (not served by any registry): the creative inventory with its tab contents.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    public CreativeModeInventoryScreen(Player player) { super(new ItemPickerMenu(), player.getInventory(), Component.empty()); imageHeight = 136; imageWidth = 195; }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();

        public void scrollTo(float offset) {}
    }
}
