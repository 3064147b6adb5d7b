package com.norlatix.humanity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Sound events of the humanity system. */
public final class HumanitySounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "norlatix");

    public static final SoundEvent GLITCH = event("psychosis_glitch");

    public static final SoundEvent HEARTBEAT = event("psychosis_heartbeat");

    /** Creates a variable-range sound event and registers it under the same name. */
    private static SoundEvent event(String name) {
        // The constant and the registry entry are the same instance. GLITCH and HEARTBEAT
        // therefore hold the registered event once SOUNDS has run its registration.
        SoundEvent sound = SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("norlatix", name));
        SOUNDS.register(name, () -> sound);
        return sound;
    }
}
