// Stand-in for NeoForge net.neoforged.neoforge.event.entity.living.LivingEvent: an event about a living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class LivingEvent extends EntityEvent {
    private final LivingEntity living;
    protected LivingEvent(LivingEntity entity) { super(entity); living = entity; }
    public LivingEntity getEntity() { return living; }
}
