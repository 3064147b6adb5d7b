// Stand-in for the host class com.zigythebird.playeranimcore.animation.layered.modifier.MirrorModifier (not served by any registry).
package com.zigythebird.playeranimcore.animation.layered.modifier;

public class MirrorModifier extends AbstractModifier {
    public boolean enabled;
}
