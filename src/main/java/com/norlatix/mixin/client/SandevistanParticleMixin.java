/*
 * Skips a particle's tick whenever SandevistanClient says time does not advance at the particle's
 * horizontal position. This freezes particles inside a stopped region.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanClient;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public abstract class SandevistanParticleMixin {
    @Inject(method = "tickParticle", at = @At("HEAD"), cancellable = true)
    private void chrome$particle(Particle particle, CallbackInfo callback) {
        // The cast holds because the accessor mixin is applied to Particle.
        SandevistanParticleAccessor accessor = (SandevistanParticleAccessor) particle;
        // Only x and z are checked, so height plays no part. A cancelled tick leaves the
        // particle's position and age unchanged for that frame.
        if (!SandevistanClient.shouldAdvanceAt(accessor.chrome$x(), accessor.chrome$z())) {
            callback.cancel();
        }
    }
}
