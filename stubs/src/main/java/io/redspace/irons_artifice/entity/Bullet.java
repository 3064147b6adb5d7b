// Stand-in for the host class io.redspace.irons_artifice.entity.Bullet (not served by any registry).
package io.redspace.irons_artifice.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class Bullet extends Projectile {
    public Bullet(EntityType<? extends Projectile> type, Level level) { super(type, level); }
}
