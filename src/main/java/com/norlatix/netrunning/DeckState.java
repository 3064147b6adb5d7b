/*
 * Holds one player's cyberdeck state as an immutable record with a save codec, a network codec and
 * copy methods that change one field. Every constructed value passes through the compact
 * constructor, which clamps debt, keeps only known, distinct programs up to SLOTS, and floors each
 * counter at 0. tick counts the timers down and moves an ending overclock into its cooldown, and
 * stopped does the same early; the save codec also turns a stored overclock into a cooldown on
 * load.
 */
package com.norlatix.netrunning;

import com.norlatix.config.ImplantSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;

public record DeckState(double debt, List<String> programs, int overclock, int cooldown, int camillo, int reallocator, int ice) {
	public static final int SLOTS = 8, OVERCLOCK = 280, COOLDOWN = 600;

	public static final DeckState EMPTY = new DeckState(0, List.of(), 0, 0, 0, 0, 0);

	/**
	 * Every field is optional with a zero or empty default, so save data missing a key still
	 * loads.
	 */
	private static final Codec<DeckState> SAVED = RecordCodecBuilder
	    .create(i -> i.group(Codec.DOUBLE.optionalFieldOf("debt", 0.0).forGetter(DeckState::debt),
	        Codec.STRING.listOf().optionalFieldOf("programs", List.of()).forGetter(DeckState::programs),
	        Codec.INT.optionalFieldOf("overclock", 0).forGetter(DeckState::overclock),
	        Codec.INT.optionalFieldOf("cooldown", 0).forGetter(DeckState::cooldown),
	        Codec.INT.optionalFieldOf("camillo", 0).forGetter(DeckState::camillo),
	        Codec.INT.optionalFieldOf("reallocator", 0).forGetter(DeckState::reallocator),
	        Codec.INT.optionalFieldOf("ice", 0).forGetter(DeckState::ice)).apply(i, DeckState::new));

	// A saved overclock is not resumed on load; it is turned into its cooldown instead
	public static final Codec<DeckState> CODEC = SAVED.xmap(s -> new DeckState(s.debt, s.programs, 0,
	    Math.max(s.cooldown, s.overclock > 0 ? ImplantSettings.cooldown("cyberdeck", COOLDOWN) : 0), s.camillo,
	    s.reallocator, s.ice), s -> s);

	/**
	 * Writes program ids as Quickhack ordinals, and decode reads them back with byIndex; the five
	 * counters must be read in the same order they are written.
	 */
	public static final StreamCodec<ByteBuf, DeckState> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public DeckState decode(ByteBuf b) {
			double debt = b.readDouble();
			int count = b.readInt();
			// The count is checked before any program is read, so a negative or oversized count
			// cannot drive the loop.
			if (count < 0 || count > SLOTS) {
				throw new IllegalArgumentException("Invalid program count");
			}

			ArrayList<String> ids = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				Quickhack hack = Quickhack.byIndex(b.readInt());
				if (hack == null) {
					throw new IllegalArgumentException("Unknown program");
				}
				ids.add(hack.id);
			}

			return new DeckState(debt, ids, b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt());
		}

		@Override
		public void encode(ByteBuf b, DeckState s) {
			b.writeDouble(s.debt);
			b.writeInt(s.programs.size());
			// byId always finds a match here because the constructor has already removed unknown
			// ids.
			s.programs.forEach(id -> b.writeInt(Quickhack.byId(id).ordinal()));
			b.writeInt(s.overclock);
			b.writeInt(s.cooldown);
			b.writeInt(s.camillo);
			b.writeInt(s.reallocator);
			b.writeInt(s.ice);
		}
	};

	public DeckState {
		// NaN or infinite debt becomes 0, and finite debt is held within 0 to 10000.
		debt = Double.isFinite(debt) ? Math.clamp(debt, 0, 10000.0) : 0;
		programs = programs.stream().filter(id -> Quickhack.byId(id) != null).distinct().limit(SLOTS).toList();
		overclock = Math.max(0, overclock);
		cooldown = Math.max(0, cooldown);
		camillo = Math.max(0, camillo);
		reallocator = Math.max(0, reallocator);
		ice = Math.max(0, ice);
	}

	/**
	 * Returns the headroom left under the given maximum; with maximum 10 and debt 12.5 it is 0,
	 * not negative.
	 */
	public double available(int maximum) {
		return Math.max(0, maximum - this.debt);
	}

	public DeckState debt(double value) {
		return new DeckState(value, this.programs, this.overclock, this.cooldown, this.camillo, this.reallocator,
		    this.ice);
	}

	public DeckState programs(List<String> value) {
		return new DeckState(this.debt, value, this.overclock, this.cooldown, this.camillo, this.reallocator, this.ice);
	}

	/**
	 * Ends an overclock early; a cooldown only starts if an overclock was running, and a longer
	 * cooldown already in progress is kept.
	 */
	public DeckState stopped() {
		return new DeckState(this.debt, this.programs, 0,
		    Math.max(this.cooldown, this.overclock > 0 ? ImplantSettings.cooldown("cyberdeck", COOLDOWN) : 0),
		    this.camillo, this.reallocator, this.ice);
	}

	public DeckState tick(double recovery) {
		// A negative recovery is treated as 0. When overclock is 1 this tick, it reaches 0 and the
		// cooldown is set to the configured cyberdeck value instead of counting down; for example,
		// overclock 1 and cooldown 0 become overclock 0 with a fresh cooldown.
		return new DeckState(Math.max(0, this.debt - Math.max(0, recovery)), this.programs, Math.max(0, this.overclock - 1),
		    this.overclock == 1 ? ImplantSettings.cooldown("cyberdeck", COOLDOWN) : Math.max(0, this.cooldown - 1),
		    Math.max(0, this.camillo - 1), Math.max(0, this.reallocator - 1), Math.max(0, this.ice - 1));
	}
}
