// Stand-in for the host record net.minecraft.world.item.crafting.RecipeHolder (not served by any registry).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T>(ResourceLocation id, T value) {
}
