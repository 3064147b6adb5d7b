// Stand-in for the host class net.minecraft.client.particle.Particle (not served by any registry): a client particle (mixin target).
package net.minecraft.client.particle;

public abstract class Particle {
}
