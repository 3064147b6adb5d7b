/*
 * Registers one variable-range sound event, "ping", under the norlatix namespace. SOUNDS must be
 * registered on the mod event bus for this entry to take effect.
 */
package com.norlatix.netrunning;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NetrunningSounds {
	public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT,
			"norlatix");
	public static final SoundEvent PING = SoundEvent.createVariableRangeEvent(
			ResourceLocation.fromNamespaceAndPath("norlatix", "ping"));

	static {
		SOUNDS.register("ping", () -> PING);
	}
}
