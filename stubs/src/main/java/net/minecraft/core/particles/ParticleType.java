// Stand-in for the host class net.minecraft.core.particles.ParticleType (not served by any registry).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
