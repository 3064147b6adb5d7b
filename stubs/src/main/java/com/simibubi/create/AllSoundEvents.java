// Stand-in for the host class com.simibubi.create.AllSoundEvents (not served by any registry).
package com.simibubi.create;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class AllSoundEvents {
    public static final SoundEntry CONFIRM = new SoundEntry("confirm"), DENY = new SoundEntry("deny"),
            CONTROLLER_CLICK = new SoundEntry("controller_click"), SCROLL_VALUE = new SoundEntry("scroll_value");

    public static class SoundEntry {
        private final SoundEvent event;

        /**
         * Builds an unregistered event, unlike Create, which registers its sounds.
         */
        public SoundEntry(String id) { event = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", id)); }
        public SoundEvent getMainEvent() { return event; }
    }
}
