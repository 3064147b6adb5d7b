// Stand-in for the host class com.mrcrayfish.guns.entity.ProjectileEntity (not served by any registry).
package com.mrcrayfish.guns.entity;

import com.mrcrayfish.guns.common.Gun;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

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
     * Does nothing in this stub, whereas the public class turns the projectile's rotation to match
     * its motion.
     */
    public void updateHeading() {}
}
