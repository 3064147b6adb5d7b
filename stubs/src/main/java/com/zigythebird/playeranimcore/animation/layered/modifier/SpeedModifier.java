// Stand-in for the host class com.zigythebird.playeranimcore.animation.layered.modifier.SpeedModifier (not served by any registry).
package com.zigythebird.playeranimcore.animation.layered.modifier;

public class SpeedModifier extends AbstractModifier {
    public float speed;

    public SpeedModifier(float speed) { this.speed = speed; }
}
