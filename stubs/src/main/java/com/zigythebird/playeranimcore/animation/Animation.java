// Stand-in for the host class com.zigythebird.playeranimcore.animation.Animation (not served by any registry).
package com.zigythebird.playeranimcore.animation;

import java.util.Map;

public record Animation(float length, Map<String, Object> boneAnimations) {
}
