/*
 * Refuses TACZ client shooting while CompatHands.gunBlocked is true by returning a cancel result
 * from LocalPlayerShoot.shoot before its body runs.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.client.compat.CompatHands;
import com.tacz.guns.api.entity.ShootResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.tacz.guns.client.gameplay.LocalPlayerShoot", remap = false)
public abstract class TaczShootMixin {

    @Inject(method = "shoot", at = @At("HEAD"), cancellable = true)
    private void chrome$shoot(CallbackInfoReturnable<ShootResult> callback) {
        // Callers still receive a valid shoot result, but the shot itself is not processed.
        if (CompatHands.gunBlocked())
            callback.setReturnValue(ShootResult.FORGE_EVENT_CANCEL);
    }

}
