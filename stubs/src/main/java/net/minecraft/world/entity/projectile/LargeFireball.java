// Stand-in for the host class net.minecraft.world.entity.projectile.LargeFireball: a ghast-style fireball.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends Projectile {
    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) { super(type, level); }
    /**
     * explosionPower is ignored here; the host's fireball keeps it for its explosion.
     */
    public LargeFireball(Level level, LivingEntity owner, Vec3 direction, int explosionPower) {
        this(EntityType.FIREBALL, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getY(), owner.getZ());
        setDeltaMovement(direction.normalize().scale(0.1));
    }
}
