/*
 * A head injection into the shootProjectile method shared by bows and crossbows tags the
 * projectile through RangedHits before the shot is launched. It filters by logical side, shooter
 * type, projectile index and bow velocity.
 */
package com.norlatix.mixin;

import com.norlatix.cyberware.RangedHits;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Marks a player's first projectile of a shot as charged: any crossbow shot, or a bow shot at full
/// draw.
@Mixin({BowItem.class, CrossbowItem.class})
public abstract class ChargedRangedWeaponMixin {
    @Inject(method = "shootProjectile", at = @At("HEAD"))
    private void chrome$charge(
            LivingEntity shooter,
            Projectile projectile,
            int index,
            float velocity,
            float inaccuracy,
            float angle,
            LivingEntity target,
            CallbackInfo ci
    ) {
        // Tagging happens only on the logical server, and client-side shots are ignored.
        if (shooter.level().isClientSide()) return;
        if (!(shooter instanceof Player)) return;
        // Only index 0 is tagged, so later projectiles of a multi-projectile shot are skipped.
        if (index != 0) return;
        // Casting to Object lets the mixin test which target class it was applied to. Crossbows
        // skip this check, while a bow passes only at velocity 3.0 or above, which is its
        // full-draw speed.
        if ((Object) this instanceof BowItem && velocity < 3.0F) return;

        RangedHits.charged(projectile);
    }
}
