// Stand-in for the host class com.simibubi.create.content.equipment.potatoCannon.PotatoProjectileEntity (not served by any registry).
package com.simibubi.create.content.equipment.potatoCannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PotatoProjectileEntity extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    public PotatoProjectileEntity(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public void setItem(ItemStack stack) { item = stack; }
    /**
     * Plays nothing here, unlike Create, which plays the launch sound.
     */
    public static void playLaunchSound(Level level, Vec3 location, float pitch) {}
}
