// Stand-in for the host class com.nukateam.ntgl.common.data.WeaponData (not served by any registry).
package com.nukateam.ntgl.common.data;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class WeaponData {
    public final ItemStack weapon;
    public final LivingEntity wielder;
    public int ammoCount;

    public WeaponData(ItemStack weapon, LivingEntity wielder) { this.weapon = weapon; this.wielder = wielder; }
}
