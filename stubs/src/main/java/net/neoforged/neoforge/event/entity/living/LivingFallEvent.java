// Stand-in for NeoForge net.neoforged.neoforge.event.entity.living.LivingFallEvent: a living entity lands.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * No fall distance here, unlike NeoForge, where listeners can change it.
 */
public class LivingFallEvent extends LivingEvent implements ICancellableEvent {
    private float damageMultiplier;
    public LivingFallEvent(LivingEntity entity, float damageMultiplier) { super(entity); this.damageMultiplier = damageMultiplier; }
    public float getDamageMultiplier() { return damageMultiplier; }
    public void setDamageMultiplier(float multiplier) { damageMultiplier = multiplier; }
}
