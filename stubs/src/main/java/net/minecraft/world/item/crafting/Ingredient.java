// Stand-in for the host class net.minecraft.world.item.crafting.Ingredient: a set of matching items.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    private final List<ItemStack> items;

    private Ingredient(List<ItemStack> items) { this.items = items; }
    public static Ingredient of(ItemLike... items) { return new Ingredient(java.util.Arrays.stream(items).map(ItemStack::new).toList()); }
    @Override public boolean test(ItemStack stack) { return stack != null && items.stream().anyMatch(s -> s.is(stack.getItem())); }
}
