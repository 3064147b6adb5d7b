/*
 * Stores per-implant cosmetic bit flags (HIDDEN and NO_GLINT) as an immutable map, saved through
 * CODEC and sent to clients through STREAM_CODEC. with masks a value to the bits an implant allows
 * and removes the entry when nothing is left. HIDDEN therefore persists only for hideable implants
 * and NO_GLINT only for glinting ones. The static helpers read the copy attached to a player.
 */
package com.norlatix.cyberware;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;

/** Synced per-player cosmetic flags for implant visuals. */
public record ImplantDisplay(Map<String, Integer> flags) {
	public static final int HIDDEN = 1;
	public static final int NO_GLINT = 2;
	public static final String SANDEVISTAN = "sandevistan";
	public static final String GORILLA_ARMS = "gorilla_arms";
	public static final List<String> HIDEABLE = List.of(SANDEVISTAN, GORILLA_ARMS);
	public static final List<String> GLINTING = List.of("mantis_blades", "gorilla_arms",
			"projectile_launch_system", "monowire");
	public static final ImplantDisplay EMPTY = new ImplantDisplay(Map.of());
	public static final Codec<ImplantDisplay> CODEC = Codec.unboundedMap(Codec.STRING, Codec.INT)
			.xmap(ImplantDisplay::new, ImplantDisplay::flags);
	/**
	 * Decoding builds a HashMap that the constructor copies immutably, and encoding copies the
	 * flags back into a HashMap.
	 */
	public static final StreamCodec<ByteBuf, ImplantDisplay> STREAM_CODEC = ByteBufCodecs.map(
			HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT)
			.map(ImplantDisplay::new, display -> new HashMap<>(display.flags()));

	public ImplantDisplay { flags = Map.copyOf(flags); }

	public static boolean hidden(Player player, String implant) {
		return player.getData(PlayerData.IMPLANT_DISPLAY).has(implant, HIDDEN);
	}

	public static boolean glint(Player player, String implant) {
		// Glint is on by default and turns off only when NO_GLINT is set.
		return !player.getData(PlayerData.IMPLANT_DISPLAY).has(implant, NO_GLINT);
	}

	public static int allowed(String implant) {
		return (HIDEABLE.contains(implant) ? HIDDEN : 0)
				| (GLINTING.contains(implant) ? NO_GLINT : 0);
	}

	public boolean has(String implant, int flag) {
		return (flags.getOrDefault(implant, 0) & flag) != 0;
	}

	public int get(String implant) { return flags.getOrDefault(implant, 0); }

	public ImplantDisplay with(String implant, int value) {
		var next = new HashMap<>(flags);
		// For example, "sandevistan" with value 3 keeps only HIDDEN and stores 1, while "monowire"
		// with value 1 masks to 0, so its entry is removed.
		value &= allowed(implant);
		if (value == 0) next.remove(implant);
		else next.put(implant, value);
		return new ImplantDisplay(next);
	}
}
