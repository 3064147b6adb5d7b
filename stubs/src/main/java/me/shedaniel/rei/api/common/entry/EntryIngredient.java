// Stand-in for the host class me.shedaniel.rei.api.common.entry.EntryIngredient (not served by any registry).
package me.shedaniel.rei.api.common.entry;

import java.util.List;

public record EntryIngredient(List<EntryStack<?>> stacks) {
    public static EntryIngredient of(List<? extends EntryStack<?>> stacks) { return new EntryIngredient(List.copyOf(stacks)); }
}
