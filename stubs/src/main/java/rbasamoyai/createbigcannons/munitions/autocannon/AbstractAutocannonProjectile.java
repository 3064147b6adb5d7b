// Stand-in for the host class rbasamoyai.createbigcannons.munitions.autocannon.AbstractAutocannonProjectile (not served by any registry).
package rbasamoyai.createbigcannons.munitions.autocannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

public abstract class AbstractAutocannonProjectile extends AbstractCannonProjectile {
    public boolean tracer;
    public int lifetime;

    protected AbstractAutocannonProjectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public void setTracer(boolean tracer) { this.tracer = tracer; }
    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
}
