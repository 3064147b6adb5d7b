// Stand-in for the host class com.tacz.guns.api.event.common.GunFireEvent (not served by any registry).
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class GunFireEvent extends Event implements ICancellableEvent {
    private final LivingEntity shooter;

    public GunFireEvent(LivingEntity shooter) { this.shooter = shooter; }
    public LivingEntity getShooter() { return shooter; }
}
