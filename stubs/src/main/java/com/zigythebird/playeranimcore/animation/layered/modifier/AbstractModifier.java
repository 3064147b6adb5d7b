// Stand-in for the host class com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier (not served by any registry).
package com.zigythebird.playeranimcore.animation.layered.modifier;

public abstract class AbstractModifier {
}
