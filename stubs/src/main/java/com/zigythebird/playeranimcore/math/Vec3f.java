// Stand-in for the host class com.zigythebird.playeranimcore.math.Vec3f (not served by any registry).
package com.zigythebird.playeranimcore.math;

public record Vec3f(float x, float y, float z) {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);
}
