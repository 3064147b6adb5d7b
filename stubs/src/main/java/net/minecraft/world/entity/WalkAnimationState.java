// Stand-in for the host class net.minecraft.world.entity.WalkAnimationState: limb swing position and speed.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public float speed(float partial) { return speedOld + (speed - speedOld) * partial; }
    public float position(float partial) { return position - speed * (1.0F - partial); }
}
