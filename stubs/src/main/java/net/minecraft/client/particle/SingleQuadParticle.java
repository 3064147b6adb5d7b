// Stand-in for the host class net.minecraft.client.particle.SingleQuadParticle (not served by any registry): a billboard particle (mixin target).
package net.minecraft.client.particle;

public abstract class SingleQuadParticle extends Particle {
}
