/*
 * Cancels the Hemodynamics blood spill and soak ticks on any server tick that a Sandevistan time
 * field in the level does not advance.
 */
package com.norlatix.mixin.compat;

import com.norlatix.sandevistan.Sandevistan;
import com.norlatix.sandevistan.SandevistanClock;
import com.norlatix.sandevistan.TimeField;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hemodynamics blood ticks are skipped whenever any Sandevistan time field in the level
 * holds back the current server tick.
 */
@Pseudo
@Mixin(targets = {"breenihilation.hemodynamics.blood.BloodSpillManager",
        "breenihilation.hemodynamics.blood.BloodSoak"}, remap = false)
public abstract class HemodynamicsMixin {

    // require = 0 stops a missing method name in either target class from failing the mixin. The
    // ServerLevel must be one of the target method's parameters.
    @Inject(method = {"tickClumps", "tick"}, at = @At("HEAD"), cancellable = true, require = 0)
    private static void chrome$holdBlood(CallbackInfo ci, @Local(argsOnly = true) ServerLevel level) {
        for (TimeField field : Sandevistan.fields(level)) {
            if (!SandevistanClock.shouldAdvance(Sandevistan.serverTicks(), field.origin(), field.slowdown())) {
                // One field that holds back the tick is enough to cancel. A level with no fields
                // never cancels.
                ci.cancel();
                return;
            }
        }
    }
}
