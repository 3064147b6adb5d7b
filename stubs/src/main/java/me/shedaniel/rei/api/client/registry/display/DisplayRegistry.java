// Stand-in for the host class me.shedaniel.rei.api.client.registry.display.DisplayRegistry (not served by any registry).
package me.shedaniel.rei.api.client.registry.display;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.world.item.crafting.RecipeManager;

public class DisplayRegistry {
    private final RecipeManager recipeManager;
    public final List<Display> displays = new ArrayList<>();

    public DisplayRegistry(RecipeManager recipeManager) { this.recipeManager = recipeManager; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public void add(Display display) { displays.add(display); }
}
