// Stand-in for the host class com.simibubi.create.content.processing.recipe.ProcessingOutput (not served by any registry).
package com.simibubi.create.content.processing.recipe;

import net.minecraft.world.item.ItemStack;

public class ProcessingOutput {
    private final ItemStack stack;

    public ProcessingOutput(ItemStack stack) { this.stack = stack; }
    public ItemStack getStack() { return stack; }
}
