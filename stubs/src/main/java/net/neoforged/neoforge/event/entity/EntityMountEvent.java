// Stand-in for NeoForge net.neoforged.neoforge.event.entity.EntityMountEvent: an entity starts or stops riding another.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityMountEvent extends EntityEvent implements ICancellableEvent {
    private final Entity mounting, beingMounted;
    private final boolean isMounting;
    /**
     * No level is carried, and only isDismounting is offered, unlike NeoForge.
     */
    public EntityMountEvent(Entity mounting, Entity beingMounted, boolean isMounting) { super(mounting); this.mounting = mounting; this.beingMounted = beingMounted; this.isMounting = isMounting; }
    public Entity getEntityMounting() { return mounting; }
    public Entity getEntityBeingMounted() { return beingMounted; }
    public boolean isDismounting() { return !isMounting; }
}
