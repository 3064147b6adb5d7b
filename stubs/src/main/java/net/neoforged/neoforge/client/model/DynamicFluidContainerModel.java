// Stand-in for NeoForge net.neoforged.neoforge.client.model.DynamicFluidContainerModel: bucket models tinted by their fluid.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.ItemStack;

public class DynamicFluidContainerModel {
    public static class Colors implements ItemColor {
        public int getColor(ItemStack stack, int tintIndex) { return -1; }
    }
}
