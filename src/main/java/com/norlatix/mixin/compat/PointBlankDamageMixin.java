/*
 * Reports Point Blank projectile impacts to GunCyberware for player shooters. Block hits are
 * reported after the original block handler finishes. Entity hits are bracketed by enterHit and
 * leaveHit, so GunCyberware sees a firearm hit in progress while the original damage code runs. An
 * entity impact is reported only when that damage came out above zero.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Point Blank projectile hits on blocks and entities are reported as impacts of a player's shot. */
@Pseudo
@Mixin(targets = "com.vicmatskiv.pointblank.item.HurtingItem", remap = false)
public abstract class PointBlankDamageMixin {

    /** Block hits report a point nudged slightly off the hit face. */
    @Inject(method = "handleBlockHit", at = @At("TAIL"))
    private void chrome$blockImpact(LivingEntity shooter, BlockHitResult hit, Entity projectile, CallbackInfo ci) {
        // Skipped for a null projectile or a non-player shooter.
        if (projectile != null && shooter instanceof Player player) {
            // The face normal scaled by 0.02 moves the point off the surface; a hit on a top face
            // at y 64.0 reports y 64.02.
            GunCyberware.impact(projectile, player,
                    hit.getLocation().add(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).scale(0.02)));
        }
    }

    @WrapMethod(method = "hurtEntity")
    private float chrome$firearmHit(LivingEntity shooter, EntityHitResult hit, Entity projectile,
            ItemStack gun, Operation<Float> original) {
        GunCyberware.enterHit();
        try {
            float damage = original.call(shooter, hit, projectile, gun);
            // Zero or negative damage, a null projectile or a non-player shooter reports no
            // impact; the damage is returned unchanged in every case.
            if (damage > 0.0f && projectile != null && shooter instanceof Player player) {
                GunCyberware.impact(projectile, player, hit.getLocation());
            }
            return damage;
        } finally {
            // In finally, so the hit state is left even if the damage code throws.
            GunCyberware.leaveHit();
        }
    }
}
