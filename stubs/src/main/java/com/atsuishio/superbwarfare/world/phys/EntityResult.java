// Stand-in for the host class com.atsuishio.superbwarfare.world.phys.EntityResult (not served by any registry).
package com.atsuishio.superbwarfare.world.phys;

import net.minecraft.world.phys.Vec3;

public class EntityResult {
    private final Vec3 hitPos;

    public EntityResult(Vec3 hitPos) { this.hitPos = hitPos; }
    public Vec3 getHitPos() { return hitPos; }
}
