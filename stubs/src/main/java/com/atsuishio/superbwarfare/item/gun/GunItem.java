// Stand-in for the host class com.atsuishio.superbwarfare.item.gun.GunItem (not served by any registry).
package com.atsuishio.superbwarfare.item.gun;

import net.minecraft.world.item.Item;

public class GunItem extends Item {
    public GunItem(Properties properties) { super(properties); }
}
