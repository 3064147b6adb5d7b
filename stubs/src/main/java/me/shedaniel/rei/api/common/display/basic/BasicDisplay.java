// Stand-in for the host class me.shedaniel.rei.api.common.display.basic.BasicDisplay (not served by any registry).
package me.shedaniel.rei.api.common.display.basic;

import java.util.List;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.core.RegistryAccess;

public abstract class BasicDisplay implements Display {
    public static RegistryAccess registryAccess;
    protected final List<EntryIngredient> inputs, outputs;

    public BasicDisplay(List<EntryIngredient> inputs, List<EntryIngredient> outputs) { this.inputs = inputs; this.outputs = outputs; }
    public static RegistryAccess registryAccess() { return registryAccess; }
    @Override public List<EntryIngredient> getInputEntries() { return inputs; }
    @Override public List<EntryIngredient> getOutputEntries() { return outputs; }
}
