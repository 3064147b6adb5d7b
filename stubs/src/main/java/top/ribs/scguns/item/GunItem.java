// Stand-in for the host class top.ribs.scguns.item.GunItem (not served by any registry).
package top.ribs.scguns.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.ribs.scguns.common.Gun;

public class GunItem extends Item {
    private final Gun gun = new Gun();

    public GunItem(Properties properties) { super(properties); }
    public Gun getGun() { return gun; }
    /**
     * Ignores the stack and returns the base gun, unlike the real one.
     */
    public Gun getModifiedGun(ItemStack stack) { return gun; }
}
