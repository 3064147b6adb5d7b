// Stand-in for the host class com.vicmatskiv.pointblank.entity.ProjectileLike (not served by any registry).
package com.vicmatskiv.pointblank.entity;

import net.minecraft.world.entity.LivingEntity;

public interface ProjectileLike {
    void launchAtLookTarget(LivingEntity shooter, double inaccuracy, long seed);
}
