// Stand-in for the host class net.minecraft.world.inventory.AbstractContainerMenu (not served by any registry): a container menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public abstract class AbstractContainerMenu {
    public void slotsChanged(Container container) {}
}
