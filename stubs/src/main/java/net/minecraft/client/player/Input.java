// Stand-in for the host class net.minecraft.client.player.Input (not served by any registry): the movement keys this tick.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean up, down, left, right, jumping, shiftKeyDown;
}
