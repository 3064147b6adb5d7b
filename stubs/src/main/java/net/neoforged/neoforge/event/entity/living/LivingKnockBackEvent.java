// Stand-in for NeoForge net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent: a living entity is knocked back.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Lacks the X and Z ratios NeoForge's event carries.
 */
public class LivingKnockBackEvent extends LivingEvent implements ICancellableEvent {
    private float strength;
    public LivingKnockBackEvent(LivingEntity entity, float strength) { super(entity); this.strength = strength; }
    public float getStrength() { return strength; }
    public void setStrength(float strength) { this.strength = strength; }
}
