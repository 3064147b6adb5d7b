// Stand-in for the host class com.simibubi.create.content.kinetics.crafter.MechanicalCraftingRecipe (not served by any registry).
package com.simibubi.create.content.kinetics.crafter;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class MechanicalCraftingRecipe {
    public final List<Ingredient> ingredients = new ArrayList<>();
    public ItemStack result = ItemStack.EMPTY;
    public int width = 1;

    public List<Ingredient> getIngredients() { return ingredients; }
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    public int getWidth() { return width; }
}
