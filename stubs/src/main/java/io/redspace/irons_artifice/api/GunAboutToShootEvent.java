// Stand-in for the host class io.redspace.irons_artifice.api.GunAboutToShootEvent (not served by any registry).
package io.redspace.irons_artifice.api;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class GunAboutToShootEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;

    public GunAboutToShootEvent(LivingEntity entity) { this.entity = entity; }
    public LivingEntity getEntity() { return entity; }
}
