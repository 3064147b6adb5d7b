// Stand-in for the host class rbasamoyai.createbigcannons.munitions.autocannon.AutocannonCartridgeItem (not served by any registry).
package rbasamoyai.createbigcannons.munitions.autocannon;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AutocannonCartridgeItem extends Item {
    public AutocannonCartridgeItem(Properties properties) { super(properties); }
    /**
     * Always false here, unlike the real check for a stored projectile.
     */
    public static boolean hasProjectile(ItemStack stack) { return false; }
}
