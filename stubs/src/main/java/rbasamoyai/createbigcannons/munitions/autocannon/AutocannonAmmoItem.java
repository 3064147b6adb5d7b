// Stand-in for the host class rbasamoyai.createbigcannons.munitions.autocannon.AutocannonAmmoItem (not served by any registry).
package rbasamoyai.createbigcannons.munitions.autocannon;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface AutocannonAmmoItem {
    AbstractAutocannonProjectile getAutocannonProjectile(ItemStack stack, Level level);
}
