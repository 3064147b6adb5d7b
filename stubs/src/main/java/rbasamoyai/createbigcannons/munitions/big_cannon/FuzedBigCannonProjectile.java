// Stand-in for the host class rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile (not served by any registry).
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

public abstract class FuzedBigCannonProjectile extends AbstractCannonProjectile {
    public ItemStack fuze = ItemStack.EMPTY;

    protected FuzedBigCannonProjectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public void setFuze(ItemStack fuze) { this.fuze = fuze; }
}
