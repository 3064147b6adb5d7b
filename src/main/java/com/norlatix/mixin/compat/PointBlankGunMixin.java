/*
 * Connects Point Blank gun items to GunCyberware at several points. tryFire returns false when
 * canFire rejects the hand, and both client fire-request handlers return early when canFireSlot
 * rejects the slot. An accepted request saves the current shot, sets a new one when the fire sound
 * call is reached, and restores the saved one afterwards. Hitscan results report their location on
 * whatever shot is current. Reloads report the ammo before and after, and the adjustInaccuracy
 * result is multiplied by the player's spread factor.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;
import com.vicmatskiv.pointblank.item.FireModeInstance;
import com.vicmatskiv.pointblank.item.GunItem;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Point Blank guns: firing is gated by the player's cyberware, reloads and spread are reported
 * or scaled, and accepted fire requests set the current shot for their impacts.
 */
@Pseudo
@Mixin(targets = "com.vicmatskiv.pointblank.item.GunItem", remap = false)
public abstract class PointBlankGunMixin {

    @Inject(method = "tryFire(Lnet/minecraft/world/entity/player/Player;Lcom/vicmatskiv/pointblank/item/GunItem$OperableGunContext;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true)
    private void chrome$tryFire(Player player, GunItem.OperableGunContext gun, Entity target, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value at HEAD skips the whole original method. When canFire passes, the
        // original runs untouched.
        if (!GunCyberware.canFire(player, gun.hand())) cir.setReturnValue(false);
    }

    @WrapMethod(method = "reloadGun")
    private int chrome$reload(ItemStack gun, Player player, FireModeInstance mode, Operation<Integer> original) {
        // Read before the original reload, so the start report carries the ammo left in the
        // magazine for this fire mode.
        int before = GunItem.getAmmo(gun, mode);
        GunCyberware.reloadStarted(player, gun, before);
        int result = original.call(gun, player, mode);
        // The value reloadGun returns is reported as the finished count and then returned
        // unchanged.
        GunCyberware.reloadFinished(player, gun, result);
        return result;
    }

    /** Scales the computed inaccuracy by the player's cyberware spread multiplier. */
    @Inject(method = "adjustInaccuracy", at = @At("RETURN"), cancellable = true)
    private void chrome$spread(Player player, ItemStack gun, boolean aiming, CallbackInfoReturnable<Double> cir) {
        // getReturnValueD reads the boxed Double as a primitive; an inaccuracy of 0.1 with a
        // multiplier of 2.0 becomes 0.2.
        cir.setReturnValue(cir.getReturnValueD() * GunCyberware.spread(player));
    }

    /** Drops requests for a slot the player cannot fire from and restores the previous shot afterwards. */
    @WrapMethod(method = "handleClientHitScanFireRequest")
    private void chrome$hitscan(ServerPlayer p, FireModeInstance mode, UUID id, int slot,
            int correlation, boolean aiming, boolean alternate, long seed, Operation<Void> original) {
        // A rejected slot returns before the original, so nothing in the handler runs, including
        // the fire sound hook.
        if (!GunCyberware.canFireSlot(p, slot)) {
            return;
        }
        // The current shot is left as it was found until the fire sound hook replaces it.
        GunCyberware.Shot previous = GunCyberware.current();
        try {
            original.call(p, mode, id, slot, correlation, aiming, alternate, seed);
        } finally {
            // Restored in finally, so the shot set for this request ends with the handler, even on
            // an exception.
            GunCyberware.current(previous);
        }
    }

    @WrapMethod(method = "handleClientProjectileFireRequest")
    private void chrome$projectile(ServerPlayer p, FireModeInstance mode, UUID id, int slot, int correlation,
            boolean aiming, double x, double y, double z, double dx, double dy, double dz,
            int target, long seed, Operation<Void> original) {
        // Same slot gate as the hitscan handler; a rejected projectile request does nothing.
        if (!GunCyberware.canFireSlot(p, slot)) {
            return;
        }
        GunCyberware.Shot previous = GunCyberware.current();
        try {
            original.call(p, mode, id, slot, correlation, aiming, x, y, z, dx, dy, dz, target, seed);
        } finally {
            // Restores the saved shot whether the handler returns or throws.
            GunCyberware.current(previous);
        }
    }

    /** The fire sound marks an accepted request; the gun fired becomes the current shot. */
    @Inject(method = {"handleClientHitScanFireRequest", "handleClientProjectileFireRequest"},
            at = @At(value = "INVOKE",
                    target = "Lcom/vicmatskiv/pointblank/feature/SoundFeature;playFireSound(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)V"))
    private void chrome$acceptedRound(CallbackInfo ci, @Local(argsOnly = true) ServerPlayer player,
            @Local ItemStack gun) {
        // Runs just before the playFireSound call in either handler. The gun is the handler's
        // ItemStack local at that call, and @Local picks it by type.
        GunCyberware.current(GunCyberware.fired(player, gun));
    }

    /** A hitscan that hit something reports its hit location as the current shot's impact. */
    @Inject(method = "hitScanTarget", at = @At("TAIL"))
    private void chrome$impact(CallbackInfo ci, @Local(argsOnly = true) HitResult hit) {
        // A MISS reports nothing. Block and entity hits pass their location to impactCurrent,
        // which reports it on whatever shot is current at that moment.
        if (hit.getType() != HitResult.Type.MISS) GunCyberware.impactCurrent(hit.getLocation());
    }
}
