// Stand-in for the host interface net.minecraft.core.particles.ParticleOptions (not served by any registry).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
