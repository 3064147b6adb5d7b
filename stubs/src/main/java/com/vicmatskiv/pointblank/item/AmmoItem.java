// Stand-in for the host class com.vicmatskiv.pointblank.item.AmmoItem (not served by any registry).
package com.vicmatskiv.pointblank.item;

import com.vicmatskiv.pointblank.entity.ProjectileLike;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public class AmmoItem extends Item {
    public AmmoItem(Properties properties) { super(properties); }
    public boolean isHasProjectile() { return false; }
    public ProjectileLike createProjectile(LivingEntity owner, double x, double y, double z) { return null; }
}
