/*
 * Blocks weapon firing in Superb Warfare's client event handlers while CompatHands.gunBlocked is
 * true.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.client.compat.CompatHands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = {
        "com.atsuishio.superbwarfare.event.ClickEventHandler",
        "com.atsuishio.superbwarfare.event.ClientEventHandler",
}, remap = false)
public abstract class SuperbFireMixin {

    // Cancelling at the head skips the entire method body, so neither the fire press nor the
    // client shot is processed.
    @Inject(method = {"handleWeaponFirePress", "shootClient"}, at = @At("HEAD"), cancellable = true)
    private void chrome$fire(CallbackInfo callback) {
        if (CompatHands.gunBlocked())
            callback.cancel();
    }

}
