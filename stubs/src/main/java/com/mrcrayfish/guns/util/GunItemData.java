// Stand-in for the host class com.mrcrayfish.guns.util.GunItemData (not served by any registry).
package com.mrcrayfish.guns.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class GunItemData {
    public static CompoundTag getTag(ItemStack stack) { return new CompoundTag(); }
}
