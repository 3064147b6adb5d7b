// Stand-in for the host class rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock (not served by any registry).
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

public abstract class ProjectileBlock<T extends AbstractCannonProjectile> extends Block {
    protected ProjectileBlock(Properties properties) { super(properties); }
    public abstract T getProjectile(Level level, ItemStack stack);
}
