/*
 * Exposes the entity an entity-bound sound follows, so the pitch hook can check that entity for
 * immunity.
 */
package com.norlatix.mixin.client;

import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EntityBoundSoundInstance.class)
public interface SandevistanSoundAccessor {
    @Accessor("entity")
    Entity chrome$entity();
}
