/*
 * Brackets the MrCrayfish gun server's shoot handler so that a cyberware shot is current only
 * while an accepted round is processed. The wrapper clears the current shot, and the injection
 * after putCooldown sets it from the player and the held weapon. The wrapper restores the saved
 * shot once the handler returns or throws.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mrcrayfish.guns.network.message.C2SMessageShoot;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Crayfish guns: a shoot request starts with no current shot; once the server puts the gun's
 * cooldown, the round is accepted and becomes the current shot until the handler returns.
 */
@Pseudo
@Mixin(targets = "com.mrcrayfish.guns.common.network.ServerPlayHandler", remap = false)
public abstract class CrayfishGunMixin {

    @WrapMethod(method = "handleShoot")
    private static void chrome$shoot(C2SMessageShoot message, ServerPlayer player, Operation<Void> original) {
        GunCyberware.Shot previous = GunCyberware.current();
        // Cleared so that a request which never reaches putCooldown runs with no shot rather than
        // a leftover one.
        GunCyberware.current(null);
        try {
            original.call(message, player);
        } finally {
            // In finally, so the outer shot comes back even if the handler throws.
            GunCyberware.current(previous);
        }
    }

    @Inject(method = "handleShoot", at = @At(value = "INVOKE",
            target = "Lcom/mrcrayfish/guns/common/ShootTracker;putCooldown(Lnet/minecraft/world/item/ItemStack;Lcom/mrcrayfish/guns/item/GunItem;Lcom/mrcrayfish/guns/common/Gun;)V",
            shift = At.Shift.AFTER))
    private static void chrome$round(CallbackInfo ci,
            @Local(argsOnly = true) ServerPlayer player, @Local ItemStack weapon) {
        GunCyberware.current(GunCyberware.fired(player, weapon));
    }
}
