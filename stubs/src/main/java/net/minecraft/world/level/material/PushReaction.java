// Stand-in for the host enum net.minecraft.world.level.material.PushReaction (not served by any registry).
package net.minecraft.world.level.material;

public enum PushReaction { NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY }
