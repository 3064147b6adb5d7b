/*
 * Creates the two toggle sound events under the norlatix namespace and queues them on a deferred
 * register. The suppliers return the instances already built, so code using the constants and the
 * registry entries share the same objects.
 */
package com.norlatix.sandevistan;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SandevistanSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "norlatix");

    /**
     * Variable-range events let the hearing distance follow the volume a sound is played at.
     */
    public static final SoundEvent SANDY_ON = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("norlatix", "sandy_on"));
    public static final SoundEvent SANDY_OFF = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("norlatix", "sandy_off"));

    static {
        SOUNDS.register("sandy_on", () -> SANDY_ON);
        SOUNDS.register("sandy_off", () -> SANDY_OFF);
    }
}
