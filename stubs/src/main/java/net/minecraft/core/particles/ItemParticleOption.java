// Stand-in for the host class net.minecraft.core.particles.ItemParticleOption (not served by any registry).
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public record ItemParticleOption(ParticleType<ItemParticleOption> getType, ItemStack item) implements ParticleOptions {
}
