// Stand-in for the host class me.shedaniel.rei.api.common.util.EntryStacks (not served by any registry).
package me.shedaniel.rei.api.common.util;

import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;

public class EntryStacks {
    public static EntryStack<ItemStack> of(ItemLike item) { return new EntryStack<>(new ItemStack(item), 1); }
    public static EntryStack<Fluid> of(Fluid fluid, long amount) { return new EntryStack<>(fluid, amount); }
}
