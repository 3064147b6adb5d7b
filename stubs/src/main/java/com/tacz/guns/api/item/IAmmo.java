// Stand-in for the host class com.tacz.guns.api.item.IAmmo (not served by any registry).
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAmmo {
    ResourceLocation getAmmoId(ItemStack ammo);

    static IAmmo getIAmmoOrNull(ItemStack stack) { return stack.getItem() instanceof IAmmo ammo ? ammo : null; }
}
