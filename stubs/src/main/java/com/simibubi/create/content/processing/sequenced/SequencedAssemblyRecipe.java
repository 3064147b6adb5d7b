// Stand-in for the host class com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe (not served by any registry).
package com.simibubi.create.content.processing.sequenced;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class SequencedAssemblyRecipe {
    public Ingredient ingredient;
    public final List<SequencedRecipe<?>> sequence = new ArrayList<>();
    public ItemStack transitionalItem = ItemStack.EMPTY, result = ItemStack.EMPTY;
    public int loops = 1;

    public Ingredient getIngredient() { return ingredient; }
    public List<SequencedRecipe<?>> getSequence() { return sequence; }
    public ItemStack getTransitionalItem() { return transitionalItem; }
    public int getLoops() { return loops; }
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
}
