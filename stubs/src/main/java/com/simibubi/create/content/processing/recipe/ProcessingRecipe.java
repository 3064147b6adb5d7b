// Stand-in for the host class com.simibubi.create.content.processing.recipe.ProcessingRecipe (not served by any registry).
package com.simibubi.create.content.processing.recipe;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public class ProcessingRecipe<I, P> {
    public final List<Ingredient> ingredients = new ArrayList<>();
    public final List<SizedFluidIngredient> fluidIngredients = new ArrayList<>();
    public final List<ProcessingOutput> results = new ArrayList<>();
    public final List<FluidStack> fluidResults = new ArrayList<>();

    public List<Ingredient> getIngredients() { return ingredients; }
    public List<SizedFluidIngredient> getFluidIngredients() { return fluidIngredients; }
    public List<ProcessingOutput> getRollableResults() { return results; }
    public List<FluidStack> getFluidResults() { return fluidResults; }
}
