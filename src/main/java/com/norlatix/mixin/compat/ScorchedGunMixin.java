package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.ribs.scguns.common.FireMode;
import top.ribs.scguns.common.Gun;
import top.ribs.scguns.network.message.C2SMessageShoot;

/**
 * Tracks Scorched shots through the server's shoot handler, keeping the fired
 * round as the current shot while the handler runs.
 */
@Pseudo
@Mixin(targets = "top.ribs.scguns.common.network.ServerPlayHandler", remap = false)
public abstract class ScorchedGunMixin {

    /**
     * Starts each handleShoot without a current shot and restores the previous
     * one afterwards, so a shot never outlives the call that fired it.
     */
    @WrapMethod(method = "handleShoot")
    private static void chrome$shoot(C2SMessageShoot message, ServerPlayer player, Operation<Void> original) {
        GunCyberware.Shot previous = GunCyberware.current();
        // Clearing the shot first keeps an outer or earlier shot from receiving this call's beam
        // hits before chrome$round opens one.
        GunCyberware.current(null);

        try {
            original.call(message, player);
        } finally {
            // In finally, so the outer shot is restored even if the handler throws.
            GunCyberware.current(previous);
        }
    }

    /**
     * Opens the shot right after the cooldown is put; it counts as charged when
     * a pulse gun fired at full charge.
     */
    @Inject(method = "handleShoot",
            at = @At(value = "INVOKE", target = "Ltop/ribs/scguns/common/ShootTracker;putCooldown(Lnet/minecraft/world/item/ItemStack;Ltop/ribs/scguns/item/GunItem;Ltop/ribs/scguns/common/Gun;)V",
                    shift = At.Shift.AFTER))
    private static void chrome$round(CallbackInfo ci, @Local(argsOnly = true) ServerPlayer player, @Local ItemStack weapon, @Local Gun gun) {
        // Charged only for a PULSE gun with a positive fire timer and ChargeProgress at 1 or more.
        // A missing key reads as 0, so it counts as uncharged.
        boolean charged = gun.getGeneral().getFireMode() == FireMode.PULSE
                && gun.getGeneral().getFireTimer() > 0
                && player.getPersistentData().getFloat("ChargeProgress") >= 1F;

        // Only reached once putCooldown runs, so a shot the handler rejects earlier leaves the
        // current shot null.
        GunCyberware.current(GunCyberware.fired(player, weapon, charged));
    }

    /**
     * Reports where a beam hit to the current shot.
     */
    @Inject(method = "handleBeamEffects", at = @At("TAIL"))
    private static void chrome$beam(ServerPlayer player, HitResult hit, Gun gun, double damage, CallbackInfo ci) {
        // Same rule as the beam damage hook: only non-miss hits are reported.
        if (hit.getType() != HitResult.Type.MISS) GunCyberware.impactCurrent(hit.getLocation());
    }
}
