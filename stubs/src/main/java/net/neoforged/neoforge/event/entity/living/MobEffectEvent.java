// Stand-in for NeoForge net.neoforged.neoforge.event.entity.living.MobEffectEvent: mob effect changes on a living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;
    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effect) { super(entity); effectInstance = effect; }
    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /**
     * Added keeps no prior instance, unlike NeoForge, which exposes the replaced effect.
     */
    public static class Added extends MobEffectEvent {
        private final Entity source;
        public Added(LivingEntity entity, MobEffectInstance effect, Entity source) { super(entity, effect); this.source = source; }
        public Entity getEffectSource() { return source; }
    }
}
