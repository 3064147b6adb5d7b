// Stand-in for the host class net.minecraft.world.entity.Mob: a target, a brain and a navigation goal.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    private final Brain<?> brain = new Brain<>();
    private final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public Brain<?> getBrain() { return brain; }
    public PathNavigation getNavigation() { return navigation; }
    public LivingEntity getTarget() { return target; }
    /**
     * A target changed by a listener is dropped here; NeoForge's Mob stores the event's new target
     * instead.
     */
    public void setTarget(LivingEntity target) { if (!NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target)).isCanceled()) this.target = target; }
    public void setAggressive(boolean aggressive) {}
}
