// Stand-in for the host class com.zigythebird.playeranim.animation.AnimationProcessor (not served by any registry).
package com.zigythebird.playeranim.animation;

public class AnimationProcessor {
    /**
     * Empty here, so calling it advances no animation, unlike the library.
     */
    public void handleAnimations(float partialTick, boolean fullTick) {}
}
