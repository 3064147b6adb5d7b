// Stand-in for the host class net.minecraft.world.entity.projectile.ProjectileUtil: nearest entity along a segment.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult best = null;
        double bestDist = maxDistanceSqr;
        for (Entity entity : shooter.level().getEntities(shooter, area, filter)) {
            // Boxes are not grown by each entity's pick radius here, as the host's lookup grows
            // them.
            AABB box = entity.getBoundingBox();
            Optional<Vec3> clip = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            if (clip.isEmpty()) continue;
            double dist = from.distanceToSqr(clip.get());
            if (dist < bestDist || best == null && dist <= bestDist) { best = new EntityHitResult(entity, clip.get()); bestDist = dist; }
        }
        return best;
    }
}
