// Stand-in for the host class com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier (not served by any registry).
package com.zigythebird.playeranimcore.animation.layered.modifier;

import com.zigythebird.playeranimcore.easing.EasingType;

public class AbstractFadeModifier extends AbstractModifier {
    public final int length;
    public final EasingType easing;

    protected AbstractFadeModifier(int length, EasingType easing) { this.length = length; this.easing = easing; }
    public static AbstractFadeModifier standardFadeIn(int length, EasingType easing) { return new AbstractFadeModifier(length, easing); }
}
