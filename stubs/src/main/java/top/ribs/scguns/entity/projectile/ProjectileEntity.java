// Stand-in for the host class top.ribs.scguns.entity.projectile.ProjectileEntity (not served by any registry).
package top.ribs.scguns.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import top.ribs.scguns.common.Gun;

public class ProjectileEntity extends Projectile {
    protected LivingEntity shooter;
    protected ItemStack weapon = ItemStack.EMPTY, item = ItemStack.EMPTY;
    protected Gun.Projectile projectile = new Gun.Projectile();

    public ProjectileEntity(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public LivingEntity getShooter() { return shooter; }
    public void setWeapon(ItemStack weapon) { this.weapon = weapon; }
    public void setItem(ItemStack item) { this.item = item; }
    public Gun.Projectile getProjectile() { return projectile; }
    /**
     * Empty in this stub, whereas the gun mod turns the projectile to face its current motion.
     */
    public void updateHeading() {}
}
