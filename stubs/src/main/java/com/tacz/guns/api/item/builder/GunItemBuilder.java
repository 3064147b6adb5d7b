// Stand-in for the host class com.tacz.guns.api.item.builder.GunItemBuilder (not served by any registry).
package com.tacz.guns.api.item.builder;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GunItemBuilder {
    private ResourceLocation id;

    public static GunItemBuilder create() { return new GunItemBuilder(); }
    public GunItemBuilder setId(ResourceLocation id) { this.id = id; return this; }
    public ItemStack build(HolderLookup.Provider registries) { return ItemStack.EMPTY; }
}
