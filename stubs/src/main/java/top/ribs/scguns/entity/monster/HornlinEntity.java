// Stand-in for the host class top.ribs.scguns.entity.monster.HornlinEntity (not served by any registry).
package top.ribs.scguns.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class HornlinEntity extends Mob {
    public boolean attacking;

    protected HornlinEntity(EntityType<? extends Mob> type, Level level) { super(type, level); }
    public void setAttacking(boolean attacking) { this.attacking = attacking; }
    public void triggerMuzzleFlash() {}
}
