// Stand-in for the host class com.simibubi.create.content.kinetics.mixer.MixingRecipe (not served by any registry).
package com.simibubi.create.content.kinetics.mixer;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

public class MixingRecipe extends ProcessingRecipe<Object, Object> {
}
