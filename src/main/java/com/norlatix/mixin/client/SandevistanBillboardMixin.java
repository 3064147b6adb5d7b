/*
 * Replaces the partial-tick argument of SingleQuadParticle.render at method entry. The new value
 * comes from SandevistanClient.tickDeltaAt, using the particle's x and z.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanClient;

import net.minecraft.client.particle.SingleQuadParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Retime billboard particles by their position under sandevistan dilation. */
@Mixin(value = SingleQuadParticle.class, priority = 900)
public abstract class SandevistanBillboardMixin {

    @ModifyVariable(method = "render", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float chrome$particleDelta(float partialTick) {
        // The cast requires this particle to implement SandevistanParticleAccessor, which supplies
        // the coordinates.
        SandevistanParticleAccessor particle = (SandevistanParticleAccessor) this;
        return SandevistanClient.tickDeltaAt(particle.chrome$x(), particle.chrome$z(), partialTick);
    }
}
