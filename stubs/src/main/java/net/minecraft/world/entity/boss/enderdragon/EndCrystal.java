// Stand-in for the host class net.minecraft.world.entity.boss.enderdragon.EndCrystal: destroyed by any hit.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) { super(type, level); }

    /**
     * No explosion happens here; the host's crystal explodes unless it was hit by an explosion.
     */
    @Override public boolean hurt(DamageSource source, float amount) { if (isRemoved()) return false; remove(RemovalReason.KILLED); return true; }
    @Override public boolean isPickable() { return true; }
}
