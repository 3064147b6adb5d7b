// Stand-in for the host class com.tacz.guns.util.TacHitResult (not served by any registry).
package com.tacz.guns.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;

public class TacHitResult extends EntityHitResult {
    public TacHitResult(Entity entity) { super(entity, entity.position()); }
}
