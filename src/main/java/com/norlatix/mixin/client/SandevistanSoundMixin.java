/*
 * Lowers the pitch of world sounds that play inside a dilated area, scaled by the local time rate.
 * Sounds tied to the listener, transition sounds, and sounds following an immune entity keep their
 * pitch.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanClient;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SoundEngine.class)
public abstract class SandevistanSoundMixin {
    /**
     * Injecting at RETURN lets vanilla finish its own pitch first; that result is then scaled.
     */
    @Inject(method = "calculatePitch", at = @At("RETURN"), cancellable = true)
    private void chrome$worldPitch(
            SoundInstance sound,
            CallbackInfoReturnable<Float> callback) {
        if (sound.isRelative()
                || SandevistanClient.isTransitionSound(sound)
                || !SandevistanClient.isDilatedAt(sound.getX(), sound.getZ())) {
            return;
        }

        // Only entity-bound sounds can be matched to an entity. Other sounds go on to be scaled.
        if (sound instanceof SandevistanSoundAccessor tracking
                && SandevistanClient.isImmune(tracking.chrome$entity())) {
            return;
        }

        // The factor runs from 0.35 to 1. A time scale of 1 keeps the pitch, 0.5 gives 0.675
        // times, and 0 still leaves 35 percent.
        callback.setReturnValue(callback.getReturnValue()
                * (0.35F + 0.65F * SandevistanClient.timeScaleAt(
                        sound.getX(),
                        sound.getZ())));
    }
}
