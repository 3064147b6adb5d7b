// Stand-in for the host class net.minecraft.world.item.crafting.RecipeManager (not served by any registry).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /**
     * Always empty here; the real manager holds the loaded recipes.
     */
    public Collection<RecipeHolder<?>> getRecipes() { return recipes; }
}
