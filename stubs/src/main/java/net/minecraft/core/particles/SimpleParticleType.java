// Stand-in for the host class net.minecraft.core.particles.SimpleParticleType (not served by any registry).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    @Override public SimpleParticleType getType() { return this; }
}
