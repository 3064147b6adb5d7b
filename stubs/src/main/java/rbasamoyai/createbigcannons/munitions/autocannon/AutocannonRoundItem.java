// Stand-in for the host class rbasamoyai.createbigcannons.munitions.autocannon.AutocannonRoundItem (not served by any registry).
package rbasamoyai.createbigcannons.munitions.autocannon;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AutocannonRoundItem extends Item {
    public AutocannonRoundItem(Properties properties) { super(properties); }
    /**
     * Returns null here; real rounds create a projectile.
     */
    public AbstractAutocannonProjectile getAutocannonProjectile(ItemStack stack, Level level) { return null; }
}
