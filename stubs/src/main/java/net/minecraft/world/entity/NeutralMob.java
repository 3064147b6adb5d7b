// Stand-in for the host interface net.minecraft.world.entity.NeutralMob: marker for neutral mobs.
package net.minecraft.world.entity;

public interface NeutralMob {
}
