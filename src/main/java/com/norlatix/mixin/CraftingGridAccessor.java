/*
 * A mixin accessor returns the container's own backing item list, so reads and slot writes through
 * it act on the grid directly.
 */
package com.norlatix.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Exposes the items held in a crafting grid.
@Mixin(TransientCraftingContainer.class)
public interface CraftingGridAccessor {
    @Accessor("items")
    NonNullList<ItemStack> chrome$items();
}
