// Stand-in for the host class com.nukateam.ntgl.common.event.GunFireEvent (not served by any registry).
package com.nukateam.ntgl.common.event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class GunFireEvent extends Event {
    private final LivingEntity entity;
    private final InteractionHand hand;

    protected GunFireEvent(LivingEntity entity, InteractionHand hand) { this.entity = entity; this.hand = hand; }
    public LivingEntity getEntity() { return entity; }
    public InteractionHand getHand() { return hand; }

    public static class Pre extends GunFireEvent implements ICancellableEvent {
        public Pre(LivingEntity entity, InteractionHand hand) { super(entity, hand); }
    }
}
