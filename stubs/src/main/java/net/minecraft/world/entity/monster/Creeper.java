// Stand-in for the host class net.minecraft.world.entity.monster.Creeper: a creeper that can be ignited.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob implements Enemy {
    private boolean ignited;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public void ignite() { ignited = true; }
    public boolean isIgnited() { return ignited; }
}
