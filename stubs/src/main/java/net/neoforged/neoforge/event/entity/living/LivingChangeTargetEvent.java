// Stand-in for NeoForge net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent: a mob picks a new target.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final LivingEntity newTarget;
    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity target) { super(entity); newTarget = target; }
    /**
     * The target is fixed once the event is built; this stub has no setter, unlike NeoForge, where
     * handlers can replace the target.
     */
    public LivingEntity getNewAboutToBeSetTarget() { return newTarget; }
}
