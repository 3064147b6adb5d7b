// Stand-in for the host class rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile (not served by any registry).
package rbasamoyai.createbigcannons.munitions;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class AbstractCannonProjectile extends Projectile {
    public final Set<Entity> untouchable = new HashSet<>();

    protected AbstractCannonProjectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public void addAlwaysUntouchableEntity(Entity entity) { untouchable.add(entity); }
}
