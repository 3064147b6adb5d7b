/*
 * Applies the same shot bracketing to NTGL's shoot handler. The wrapper clears the current
 * GunCyberware shot and later restores the saved one. The injection after putCooldown sets a shot
 * from the shooter and the weapon. The shooter here is any LivingEntity, not only a server player.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;
import com.nukateam.ntgl.common.network.message.weapon.C2SMessageShoot;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * NTGL guns: same handling as Crayfish; the accepted round becomes the current shot only
 * when the shooter is a player.
 */
@Pseudo
@Mixin(targets = "com.nukateam.ntgl.common.network.ServerPlayHandler", remap = false)
public abstract class GunsmithingGunMixin {

    @WrapMethod(method = "handleShoot")
    private static void chrome$shoot(C2SMessageShoot message, LivingEntity shooter, Operation<Void> original) {
        GunCyberware.Shot previous = GunCyberware.current();
        // Cleared so the handler starts without a shot. A request that never reaches putCooldown,
        // or a non-player shooter, keeps it null throughout.
        GunCyberware.current(null);
        try {
            original.call(message, shooter);
        } finally {
            // finally restores the outer shot even when the handler throws.
            GunCyberware.current(previous);
        }
    }

    @Inject(method = "handleShoot", at = @At(value = "INVOKE",
            target = "Lcom/nukateam/ntgl/common/util/trackers/ShootTracker;putCooldown(Lcom/nukateam/ntgl/common/data/WeaponData;)V",
            shift = At.Shift.AFTER))
    private static void chrome$round(CallbackInfo ci,
            @Local(argsOnly = true) LivingEntity shooter, @Local ItemStack weapon) {
        // A non-player leaves the current shot null, because fired takes a Player.
        if (shooter instanceof Player player) GunCyberware.current(GunCyberware.fired(player, weapon));
    }
}
