// Stand-in for the host class net.minecraft.world.entity.monster.Ghast: a ghast (charging is a render-only flag).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Ghast extends Mob implements Enemy {
    public Ghast(EntityType<? extends Ghast> type, Level level) { super(type, level); }

    public void setCharging(boolean charging) {}
}
