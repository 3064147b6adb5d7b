// Stand-in for the host class com.simibubi.create.content.processing.sequenced.SequencedRecipe (not served by any registry).
package com.simibubi.create.content.processing.sequenced;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

public class SequencedRecipe<T extends ProcessingRecipe<?, ?>> {
    private final T recipe;

    public SequencedRecipe(T recipe) { this.recipe = recipe; }
    public T getRecipe() { return recipe; }
}
