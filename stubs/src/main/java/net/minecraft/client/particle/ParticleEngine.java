// Stand-in for the host class net.minecraft.client.particle.ParticleEngine (not served by any registry): ticks no particles (mixin target).
package net.minecraft.client.particle;

public class ParticleEngine {
}
