// Stand-in for the host class com.tacz.guns.api.item.IGun (not served by any registry).
package com.tacz.guns.api.item;

import net.minecraft.world.item.ItemStack;

public interface IGun {
    int getCurrentAmmoCount(ItemStack gun);
    boolean hasBulletInBarrel(ItemStack gun);
}
