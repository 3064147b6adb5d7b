// Stand-in for the host class rbasamoyai.createbigcannons.index.CBCItems (not served by any registry).
package rbasamoyai.createbigcannons.index;

import com.tterrag.registrate.util.entry.ItemEntry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class CBCItems {
    public static final ItemEntry<Item> IMPACT_FUZE = new ItemEntry<>(ResourceLocation.fromNamespaceAndPath("createbigcannons", "impact_fuze"));
}
