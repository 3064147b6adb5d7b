// Stand-in for the host class com.zigythebird.playeranimcore.easing.EasingType (not served by any registry).
package com.zigythebird.playeranimcore.easing;

public enum EasingType { LINEAR }
