// Stand-in for the host class net.minecraft.world.entity.monster.piglin.AbstractPiglin: a piglin.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class AbstractPiglin extends Mob implements Enemy {
    public AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) { super(type, level); }

    /**
     * Ignored here; the host keeps this flag in synced entity data.
     */
    public void setImmuneToZombification(boolean immune) {}
}
