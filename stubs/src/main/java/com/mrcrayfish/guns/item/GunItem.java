// Stand-in for the host class com.mrcrayfish.guns.item.GunItem (not served by any registry).
package com.mrcrayfish.guns.item;

import com.mrcrayfish.guns.common.Gun;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GunItem extends Item {
    private final Gun gun = new Gun();

    public GunItem(Properties properties) { super(properties); }
    public Gun getGun() { return gun; }
    public Gun getModifiedGun(ItemStack stack) { return gun; }
}
