// Stand-in for the host class net.minecraft.world.entity.player.Abilities: a player's flags and speeds.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, instabuild;

    /**
     * Fixed at 0.1; the real speed can be changed.
     */
    public float getWalkingSpeed() { return 0.1F; }
}
