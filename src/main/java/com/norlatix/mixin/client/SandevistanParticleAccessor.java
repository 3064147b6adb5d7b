/*
 * Reads a particle's x and z fields so the particle tick hook can test whether time advances at
 * that spot.
 */
package com.norlatix.mixin.client;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Particle.class)
public interface SandevistanParticleAccessor {
    @Accessor("x")
    double chrome$x();

    @Accessor("z")
    double chrome$z();
}
