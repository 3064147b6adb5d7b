// Stand-in for the host interface net.minecraft.world.entity.monster.Enemy: marker for hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
