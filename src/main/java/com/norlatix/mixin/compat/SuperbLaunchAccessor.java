/*
 * A mixin invoker interface: casting one of Superb Warfare's projectile dispense behaviours to it
 * lets other code call that behaviour's getProjectile factory.
 */
package com.norlatix.mixin.compat;

import net.minecraft.core.Position;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the projectile factory of Superb Warfare's dispense behaviours.
 */
@Pseudo
@Mixin(targets = "com.atsuishio.superbwarfare.item.projectile.AbstractProjectileDispenseBehavior", remap = false)
public interface SuperbLaunchAccessor {

    /**
     * Forwards the level, position and stack to the target's getProjectile and returns the
     * projectile it builds.
     */
    @Invoker("getProjectile")
    Projectile chrome$projectile(Level level, Position pos, ItemStack stack);
}
