// Stand-in for the host class net.minecraft.world.entity.player.PlayerModelPart: skin layers with bit masks.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT;

    public int getMask() { return 1 << ordinal(); }
}
