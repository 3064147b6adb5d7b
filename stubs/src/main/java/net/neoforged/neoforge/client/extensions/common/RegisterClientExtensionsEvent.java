// Stand-in for NeoForge net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent: records client extensions of items and fluid types.
package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event {
    public final Map<Item, IClientItemExtensions> items = new LinkedHashMap<>();
    public final Map<FluidType, IClientFluidTypeExtensions> fluidTypes = new LinkedHashMap<>();
    /**
     * Only recorded; the items' client hooks stay unchanged.
     */
    public void registerItem(IClientItemExtensions extensions, Item... items) { for (Item i : items) this.items.put(i, extensions); }
    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) { for (FluidType t : types) fluidTypes.put(t, extensions); }
}
