// Stand-in for the host class rbasamoyai.createbigcannons.munitions.big_cannon.FuzedProjectileBlock (not served by any registry).
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.world.item.ItemStack;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

public abstract class FuzedProjectileBlock<T extends AbstractCannonProjectile> extends ProjectileBlock<T> {
    protected FuzedProjectileBlock(Properties properties) { super(properties); }
    /**
     * Always empty here; the real method reads the fuze stored on the stack.
     */
    public static ItemStack getFuzeFromItemStack(ItemStack stack) { return ItemStack.EMPTY; }
}
