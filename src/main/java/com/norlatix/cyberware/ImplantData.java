/*
 * Holds a player's implant state as an immutable record, where each change returns a new copy. The
 * compact constructor copies every collection and keeps the painducer payment clock present
 * exactly when debts exist. tick advances one tick: it counts down clocks other than world clocks,
 * ages boosters and trauma, and whenever the payment clock reads 1 it settles one share of each
 * debt. CODEC persists the record, and each field falls back to empty when it is absent.
 */
package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Per-player implant state: clocks, boosters, deferred damage and trauma. */
public record ImplantData(Map<String, Integer> clocks, List<Booster> boosters, List<Debt> debts,
		List<Trauma> trauma) {

	public record Booster(int armorTicks, int hungerTicks) {
		/**
		 * The object form requires armor_ticks of at least 1 and hunger_ticks of at least 0.
		 */
		private static final Codec<Booster> TIMERS = RecordCodecBuilder.create(i -> i.group(
				Codec.intRange(1, Integer.MAX_VALUE).fieldOf("armor_ticks")
						.forGetter(Booster::armorTicks),
				Codec.intRange(0, Integer.MAX_VALUE).fieldOf("hunger_ticks")
						.forGetter(Booster::hungerTicks)).apply(i, Booster::new));
		/**
		 * Decoding accepts either a bare int from 1 to 100, read as equal armor and hunger timers
		 * (40 becomes Booster(40, 40)), or the object form. Encoding always writes the object
		 * form.
		 */
		public static final Codec<Booster> CODEC = Codec
				.either(Codec.intRange(1, 100), TIMERS).xmap(
						e -> e.map(t -> new Booster(t, t), b -> b), b -> Either.right(b));
		/**
		 * ImplantData.tick calls this only on boosters with armorTicks above 1, so a stored
		 * booster keeps armorTicks at 1 or more, while hunger is clamped at 0.
		 */
		public Booster tick() {
			return new Booster(armorTicks - 1, Math.max(0, hungerTicks - 1));
		}
	}

	public record Debt(float remaining, int ticks) {
		public static final Codec<Debt> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.floatRange(0F, Float.MAX_VALUE).fieldOf("remaining")
						.forGetter(Debt::remaining),
				Codec.intRange(1, Integer.MAX_VALUE).fieldOf("ticks").forGetter(Debt::ticks))
				.apply(i, Debt::new));
		/**
		 * The remaining amount is split evenly over the 20-tick payments left, with the count
		 * rounded up, e.g. remaining 10 and ticks 50 give 10 / 3 ≈ 3.33. For decoded debts the
		 * codec's ticks ≥ 1 keeps the divisor at least 1.
		 */
		public float payment() {
			return remaining / ((ticks + 19) / 20);
		}
	}

	public record Trauma(float fraction, int ticks) {
		public static final Codec<Trauma> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.FLOAT.fieldOf("fraction").forGetter(Trauma::fraction),
				Codec.INT.fieldOf("ticks").forGetter(Trauma::ticks)).apply(i, Trauma::new));
	}

	public static final ImplantData EMPTY = new ImplantData(Map.of(), List.of(), List.of(), List.of());
	public static final Codec<ImplantData> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("clocks", Map.of())
					.forGetter(ImplantData::clocks),
			Booster.CODEC.listOf().optionalFieldOf("boosters", List.of())
					.forGetter(ImplantData::boosters),
			Debt.CODEC.listOf().optionalFieldOf("debts", List.of())
					.forGetter(ImplantData::debts),
			Trauma.CODEC.listOf().optionalFieldOf("trauma", List.of())
					.forGetter(ImplantData::trauma)).apply(i, ImplantData::new));
	private static final String PAYMENT_CLOCK = "painducer_payment";
	public static final Set<String> WORLD_CLOCKS = Set.of("converter", "adreno",
			"reflex_tuner_cooldown", "revulsor_cooldown");

	public ImplantData {
		var timers = new HashMap<>(clocks);
		if (debts.isEmpty()) timers.remove(PAYMENT_CLOCK);
		else timers.putIfAbsent(PAYMENT_CLOCK, 20);
		clocks = Map.copyOf(timers);
		boosters = List.copyOf(boosters);
		debts = List.copyOf(debts);
		trauma = List.copyOf(trauma);
	}

	public int clock(String key) { return clocks.getOrDefault(key, 0); }

	/**
	 * A value of 0 or less removes the key, so clock(key) reads 0 in both cases.
	 */
	public ImplantData clock(String key, int ticks) {
		var next = new HashMap<>(clocks);
		if (ticks > 0) next.put(key, ticks);
		else next.remove(key);
		return new ImplantData(next, boosters, debts, trauma);
	}

	public ImplantData boost() {
		var next = new ArrayList<>(boosters);
		next.add(new Booster(ImplantSettings.ticks("universal_booster", "armor_duration_seconds", 120), ImplantSettings.ticks("universal_booster", "hunger_duration_seconds", 100)));
		return new ImplantData(clocks, next, debts, trauma);
	}

	public ImplantData defer(float amount) {
		var next = new ArrayList<>(debts);
		next.add(new Debt(amount, ImplantSettings.duration("painducer", 100)));
		return new ImplantData(clocks, boosters, next, trauma);
	}

	public ImplantData trauma(float fraction) {
		var next = new ArrayList<>(trauma);
		next.add(new Trauma(fraction, ImplantSettings.ticks("countershell", "trauma_window_seconds", 60)));
		return new ImplantData(clocks, boosters, debts, next);
	}

	/**
	 * This is nonzero only on the tick the payment clock reads 1, and then it is the sum of every
	 * debt's share.
	 */
	public float payment() {
		return clock(PAYMENT_CLOCK) == 1
				? (float) debts.stream().mapToDouble(Debt::payment).sum()
				: 0F;
	}

	/**
	 * World clocks are copied without counting down. Other clocks drop out instead of reaching 0,
	 * including the payment clock at 1, which the constructor then restores to 20 if debts remain.
	 * On a payment tick, debts with more than 20 ticks lose a share, clamped at 0, and 20 ticks,
	 * and the rest are removed.
	 */
	public ImplantData tick() {
		var next = new HashMap<String, Integer>();
		clocks.forEach((key, value) -> {
			if (WORLD_CLOCKS.contains(key)) next.put(key, value);
			else if (value > 1) next.put(key, value - 1);
		});
		boolean pay = clock(PAYMENT_CLOCK) == 1;
		return new ImplantData(next,
				boosters.stream().filter(b -> b.armorTicks > 1).map(Booster::tick).toList(),
				pay ? debts.stream().filter(d -> d.ticks > 20)
						.map(d -> new Debt(Math.max(0F, d.remaining - d.payment()), d.ticks - 20))
						.toList()
						: debts,
				trauma.stream().filter(t -> t.ticks > 1)
						.map(t -> new Trauma(t.fraction, t.ticks - 1)).toList());
	}

	/** Keeps only the "_cooldown" clocks and drops boosters, debts and trauma. */
	public ImplantData clearTransient() {
		// With the debts emptied, the constructor also drops the payment clock.
		var next = new HashMap<>(clocks);
		next.keySet().removeIf(key -> !key.endsWith("_cooldown"));
		return new ImplantData(next, List.of(), List.of(), List.of());
	}
}
