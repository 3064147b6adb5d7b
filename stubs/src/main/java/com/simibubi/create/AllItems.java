// Stand-in for the host class com.simibubi.create.AllItems (not served by any registry).
package com.simibubi.create;

import com.tterrag.registrate.util.entry.ItemEntry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class AllItems {
    public static final ItemEntry<Item> EXTENDO_GRIP = item("extendo_grip"), GOGGLES = item("goggles"),
            PRECISION_MECHANISM = item("precision_mechanism"), BRASS_NUGGET = item("brass_nugget"), COPPER_NUGGET = item("copper_nugget"),
            ZINC_NUGGET = item("zinc_nugget"), EXP_NUGGET = item("experience_nugget");

    private static ItemEntry<Item> item(String id) { return new ItemEntry<>(ResourceLocation.fromNamespaceAndPath("create", id)); }
}
