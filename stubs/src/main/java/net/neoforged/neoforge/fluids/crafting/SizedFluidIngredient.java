// Stand-in for NeoForge net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient: a recipe's fluid input, as the stacks that match it.
package net.neoforged.neoforge.fluids.crafting;

import net.neoforged.neoforge.fluids.FluidStack;

public class SizedFluidIngredient {
    private final FluidStack[] fluids;
    public SizedFluidIngredient(FluidStack... fluids) { this.fluids = fluids; }
    public FluidStack[] getFluids() { return fluids.clone(); }
}
