// Stand-in for the host class me.shedaniel.rei.api.common.util.EntryIngredients (not served by any registry).
package me.shedaniel.rei.api.common.util;

import java.util.List;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;

public class EntryIngredients {
    public static EntryIngredient of(ItemStack stack) { return EntryIngredient.of(List.of(new EntryStack<>(stack, stack.getCount()))); }
    public static EntryIngredient of(Fluid fluid, long amount) { return EntryIngredient.of(List.of(EntryStacks.of(fluid, amount))); }
    /**
     * Wraps the Ingredient itself as one entry here; REI lists each matching item stack instead.
     */
    public static EntryIngredient ofIngredient(Ingredient ingredient) { return EntryIngredient.of(List.of(new EntryStack<>(ingredient, 1))); }
    public static List<EntryIngredient> ofIngredients(List<Ingredient> ingredients) { return ingredients.stream().map(EntryIngredients::ofIngredient).toList(); }
}
