// Stand-in for the host class io.redspace.irons_artifice.api.ComposeShotEvent (not served by any registry).
package io.redspace.irons_artifice.api;

import io.redspace.irons_artifice.gun.ShotProfile;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public class ComposeShotEvent extends Event {
    private final LivingEntity entity;
    private final ShotProfile shotProfile;

    public ComposeShotEvent(LivingEntity entity, ShotProfile shotProfile) { this.entity = entity; this.shotProfile = shotProfile; }
    public LivingEntity getEntity() { return entity; }
    public ShotProfile getShotProfile() { return shotProfile; }
}
