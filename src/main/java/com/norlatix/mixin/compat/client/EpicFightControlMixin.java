package com.norlatix.mixin.compat.client;

import com.norlatix.client.compat.CompatHands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While hardware owns a mouse button, Epic Fight's control engine neither disables the
 * vanilla attack nor runs its own attack ({@code maybeAttack}) or guard
 * ({@code maybeGuard}) for that button.
 */
@Pseudo
@Mixin(targets = "yesman.epicfight.client.events.engine.ControlEngine", remap = false)
public abstract class EpicFightControlMixin {

    /**
     * The true argument is the attack button. Returning false keeps the vanilla attack enabled so
     * hardware gets the click; otherwise Epic Fight decides.
     */
    @Inject(method = "shouldDisableVanillaAttack()Z", at = @At("HEAD"), cancellable = true)
    private static void chrome$hardwareAttack(CallbackInfoReturnable<Boolean> cir) {
        if (CompatHands.hardwareOwnsButton(true)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Cancelled at HEAD, so no Epic Fight attack starts from an attack button owned by hardware.
     */
    @Inject(method = "maybeAttack()V", at = @At("HEAD"), cancellable = true)
    private void chrome$noComboWithHardware(CallbackInfo ci) {
        if (CompatHands.hardwareOwnsButton(true)) ci.cancel();
    }

    @Inject(method = "maybeGuard()V", at = @At("HEAD"), cancellable = true)
    private void chrome$noGuardWithHardware(CallbackInfo ci) {
        // Guard is checked with false, the argument this class uses for the non-attack button.
        if (CompatHands.hardwareOwnsButton(false)) ci.cancel();
    }
}
