// Stand-in for the host class com.zigythebird.playeranimcore.animation.AnimationData (not served by any registry).
package com.zigythebird.playeranimcore.animation;

public class AnimationData {
    private final float velocity, partialTick;

    public AnimationData(float velocity, float partialTick) { this.velocity = velocity; this.partialTick = partialTick; }
    public float getPartialTick() { return partialTick; }
}
