// Stand-in for the host class net.minecraft.world.entity.animal.horse.AbstractHorse: a tameable mount.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AbstractHorse extends Mob {
    /**
     * A plain field here; the game keeps this in synced entity flags.
     */
    private boolean tamed;

    public AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    public boolean isTamed() { return tamed; }
    public void setTamed(boolean tamed) { this.tamed = tamed; }
}
