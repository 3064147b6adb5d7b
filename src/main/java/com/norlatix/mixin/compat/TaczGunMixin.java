package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.shooter.ShooterDataHolder;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tracks TaCZ shots, scales their spread and reports reloads from empty.
 */
@Pseudo
@Mixin(targets = "com.tacz.guns.item.ModernKineticGunItem", remap = false)
public abstract class TaczGunMixin {

    /**
     * Opens a shot once per firing, on the first bullet, and attaches it to
     * that bullet.
     */
    @Inject(method = "doBulletSpread", at = @At("HEAD"))
    private void chrome$round(ShooterDataHolder holder, ItemStack gun, LivingEntity shooter, Projectile bullet, int index, float speed, float spread, float pitch, float yaw, CallbackInfo ci) {
        // doBulletSpread runs once per bullet of a firing, so index 0 opens exactly one shot,
        // attached only to the first bullet.
        if (!shooter.level().isClientSide() && shooter instanceof Player p && index == 0) {
            GunCyberware.attach(GunCyberware.fired(p, gun), bullet);
        }
    }

    /**
     * Scales the spread argument by the player's cyberware spread factor.
     */
    @ModifyVariable(method = "doBulletSpread", at = @At("HEAD"), argsOnly = true, index = 7)
    private float chrome$spread(float spread, ShooterDataHolder holder, ItemStack gun, LivingEntity shooter, Projectile bullet, int index, float speed, float inaccuracy, float pitch, float yaw) {
        // Index 7 is the spread slot: this, holder, gun, shooter, bullet, index and speed take
        // slots 0 to 6. Non-player shooters keep their spread.
        return shooter instanceof Player p ? spread * (float) GunCyberware.spread(p) : spread;
    }

    /**
     * Reports a reload when a tick loads ammo into an empty gun or during an
     * empty reload.
     */
    @WrapMethod(method = "tickReload")
    private ReloadState chrome$reload(ShooterDataHolder holder, ItemStack gun, LivingEntity shooter, Operation<ReloadState> original) {
        IGun item = (IGun) gun.getItem();
        // a chambered round counts as loaded ammo
        int before = item.getCurrentAmmoCount(gun) + (item.hasBulletInBarrel(gun) ? 1 : 0);
        // Read before the original call, because tickReload can change the reload state.
        boolean emptyReload = holder.reloadStateType.isReloadingEmpty();

        ReloadState result = original.call(holder, gun, shooter);

        if (shooter.level().isClientSide() || !(shooter instanceof Player p)) return result;
        // Only reloads that started at zero loaded ammo, or are marked as empty reloads, are
        // reported.
        if (before > 0 && !emptyReload) return result;

        int after = item.getCurrentAmmoCount(gun) + (item.hasBulletInBarrel(gun) ? 1 : 0);

        // Reports on every tick that raises the count. For example, going from 0 to a 30-round
        // magazine plus a chambered round reports 31.
        if (after > before) {
            GunCyberware.reloadStarted(p, gun, 0);
            GunCyberware.reloadFinished(p, gun, after);
        }

        return result;
    }
}
