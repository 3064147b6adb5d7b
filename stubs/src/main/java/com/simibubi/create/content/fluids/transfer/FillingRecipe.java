// Stand-in for the host class com.simibubi.create.content.fluids.transfer.FillingRecipe (not served by any registry).
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

public class FillingRecipe extends ProcessingRecipe<Object, Object> {
}
