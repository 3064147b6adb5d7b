// Stand-in for the host class io.redspace.irons_artifice.item.GunItem (not served by any registry).
package io.redspace.irons_artifice.item;

import net.minecraft.world.item.Item;

public class GunItem extends Item {
    public GunItem(Properties properties) { super(properties); }
}
