/*
 * Keeps an insertion-ordered table that maps timer ids to entries, each holding a base duration
 * and callbacks that test whether the implant is installed, read its remaining ticks and shorten
 * it. The static block fills the table once when the class loads, through register and two helpers
 * that build entries for implants timed by ImplantEffects clocks and for netrunner slots.
 * forEachRemaining reports the remaining ticks of installed timers in registration order. reduce
 * and fullyUsed shorten timers on the server only. baseDuration maps an item to its timer and
 * returns that timer's configured base cooldown.
 */
package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.monowire.MonowireCombat;
import com.norlatix.monowire.MonowireImplant;
import com.norlatix.netrunning.DeckState;
import com.norlatix.netrunning.NetrunnerImplants;
import com.norlatix.netrunning.Netrunning;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ObjIntConsumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Single registry for the remaining/duration timers of the implants. */
public final class ImplantCooldowns {
	public static final ResourceLocation BLOOD_PUMP = id("blood_pump");
	public static final ResourceLocation LAUNCHER = id("launcher");
	public static final ResourceLocation MONOWIRE = id("monowire");
	public static final ResourceLocation MANTIS = id("mantis_blades");
	public static final ResourceLocation GORILLA = id("gorilla_arms");
	public static final ResourceLocation QUANTUM_TUNER = id("quantum_tuner");
	public static final ResourceLocation SANDEVISTAN = id("sandevistan");

	/**
	 * duration is the default passed to ImplantSettings.cooldown under the id's path, and
	 * tunerEligible decides whether fullyUsed may apply a Quantum Tuner refund.
	 */
	private record Entry(int duration, Predicate<Player> installed, ToIntFunction<Player> remaining,
			ObjIntConsumer<Player> reduce, boolean tunerEligible) {}

	/**
	 * LinkedHashMap keeps registration order, so forEachRemaining and reduce visit timers in the
	 * order the static block registers them.
	 */
	private static final Map<ResourceLocation, Entry> ENTRIES = new LinkedHashMap<>();

	static {
		// Remaining is 0 when all charges are full; otherwise it is the current recharge plus one
		// full tuned recharge for each further missing charge, e.g. max 3, charges 1,
		// rechargeTicks 50 and tuned duration 200 give 50 + (3-1-1)*200 = 250.
		register(BLOOD_PUMP, BloodPumpState.RECHARGE_TICKS, InventoryImplants::hasBloodPump,
				player -> BloodPump.state(player).charges() == BloodPumpState.maxCharges() ? 0
						: BloodPump.state(player).rechargeTicks()
								+ (BloodPumpState.maxCharges() - BloodPump.state(player).charges() - 1)
										* QuantumTuner.duration(player, ImplantSettings.cooldown("blood_pump", BloodPumpState.RECHARGE_TICKS)),
				(player, ticks) -> player.setData(PlayerData.BLOOD_PUMP_STATE, BloodPump.state(player).reduceRecharge(
						ticks, QuantumTuner.duration(player, ImplantSettings.cooldown("blood_pump", BloodPumpState.RECHARGE_TICKS)))),
				true);
		// The launcher, monowire, gorilla, mantis and quantum tuner entries pass false for
		// tunerEligible, so fullyUsed returns early for them.
		register(LAUNCHER, ProjectileLauncher.COOLDOWN, ProjectileLauncher::installed,
				ProjectileLauncher::cooldown, ProjectileLauncher::reduceCooldown, false);
		register(MONOWIRE, MonowireCombat.COOLDOWN, MonowireImplant::installed,
				MonowireCombat::cooldown, MonowireCombat::reduceCooldown, false);
		register(GORILLA, GorillaCombat.BASE_RECHARGE, ArmImplants::gorilla, GorillaCombat::cooldown,
				GorillaCombat::reduceCooldown, false);
		register(MANTIS, MantisImplant.RECHARGE_TICKS, MantisImplant::installed, MantisImplant::cooldown,
				MantisImplant::reduceCooldown, false);
		register(QUANTUM_TUNER, QuantumTunerState.RECOVERY, InventoryImplants::hasQuantumTuner,
				player -> QuantumTuner.state(player).recovery(), (player, ticks) -> player.setData(
						PlayerData.QUANTUM_TUNER_STATE, QuantumTuner.state(player).reduceRecovery(ticks)),
				false);
		register(SANDEVISTAN, SandevistanState.COOLDOWN, SandevistanImplant::active,
				p -> p.getData(PlayerData.SANDEVISTAN_STATE).cooldown(), (p, ticks) -> p.setData(
						PlayerData.SANDEVISTAN_STATE,
						p.getData(PlayerData.SANDEVISTAN_STATE).reduce(ticks)),
				true);
		// Each of these implants counts down an ImplantEffects clock named after its id, and the
		// number is its default duration in ticks.
		catalogue(Implant.SECOND_HEART, 4400);
		catalogue(Implant.OPTICAL_CAMO, 1000);
		catalogue(Implant.COUNTERSHELL, 120);
		catalogue(Implant.REFLEX_TUNER, 700);
		catalogue(Implant.REVULSOR, 700);
		register(ZetatechBerserk.TIMER, BerserkState.COOLDOWN, Implant.ZETATECH_BERSERK::installed,
				p -> ZetatechBerserk.state(p).cooldown(), (p, ticks) -> p.setData(PlayerData.BERSERK_STATE,
						ZetatechBerserk.state(p).reduce(ticks)),
				true);
		// The overclock uses netrunner slot 0 directly, and the netrunner helper below uses slots
		// 1 to 3 of the same NetrunnerImplants scheme.
		register(id("cyberdeck_overclock"), DeckState.COOLDOWN, Netrunning::installed,
				p -> NetrunnerImplants.remaining(p, 0),
				(p, ticks) -> NetrunnerImplants.reduce(p, 0, ticks), true);
		netrunner(Implant.CAMILLO_RAM_MANAGER, 1600, 1);
		netrunner(Implant.RAM_REALLOCATOR, 1700, 2);
		netrunner(Implant.SELF_ICE, 400, 3);
	}

	/**
	 * kind selects the NetrunnerImplants slot that both the remaining callback and the reduce
	 * callback address.
	 */
	private static void netrunner(Implant implant, int duration, int kind) {
		register(id(implant.id), duration, implant::installed,
				p -> NetrunnerImplants.remaining(p, kind),
				(p, ticks) -> NetrunnerImplants.reduce(p, kind, ticks), true);
	}

	private static void catalogue(Implant implant, int duration) {
		// The "_cooldown" suffix matters because ImplantData.clearTransient keeps only clocks
		// ending in it. reduce clamps at 0, and ImplantData.clock removes a key when it is given
		// 0.
		String key = implant.id + "_cooldown";
		register(id(implant.id), duration, implant::installed,
				p -> ImplantEffects.state(p).clock(key),
				(p, ticks) -> ImplantEffects.clock(p, key,
						Math.max(0, ImplantEffects.state(p).clock(key) - ticks)),
				true);
	}

	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("norlatix", path);
	}

	/** Configured base cooldown of an implant item, or 0 if it has no registered timer. */
	public static int baseDuration(ItemStack stack) {
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		if (!id.getNamespace().equals("norlatix"))
			return 0;
		// Mantis blades skip the table and return the configured cooldown directly, with the
		// mantis recharge as the default.
		if (id.getPath().equals("mantis_blades"))
			return ImplantSettings.cooldown("mantis_blades", MantisImplant.RECHARGE_TICKS);
		// Two item paths differ from their timer ids and are remapped. Any other path is looked up
		// as is, so an item with no matching timer returns 0.
		ResourceLocation timer = switch (id.getPath()) {
			case "projectile_launch_system" -> LAUNCHER;
			case "cyberdeck" -> id("cyberdeck_overclock");
			default -> id;
		};
		Entry entry = ENTRIES.get(timer);
		return entry == null ? 0 : ImplantSettings.cooldown(timer.getPath(), entry.duration);
	}

	public static void register(ResourceLocation id, int duration, Predicate<Player> installed,
			ToIntFunction<Player> remaining, ObjIntConsumer<Player> reduce, boolean tunerEligible) {
		// register is called from the static initializer, so a duplicate id or a non-positive
		// duration there makes class initialization fail.
		if (duration <= 0 || ENTRIES.containsKey(id)) {
			throw new IllegalArgumentException("Unique timer and positive duration required");
		}
		ENTRIES.put(id, new Entry(duration, installed, remaining, reduce, tunerEligible));
	}

	public static void forEachRemaining(Player player, ObjIntConsumer<ResourceLocation> action) {
		for (var entry : ENTRIES.entrySet())
			if (entry.getValue().installed.test(player))
				action.accept(entry.getKey(), entry.getValue().remaining.applyAsInt(player));
	}

	/** Server-side reduction of every installed timer by a fraction of its configured duration. */
	public static void reduce(Player player, double fraction) {
		// The fraction is capped at 1, so a timer loses at most its full configured duration. Each
		// installed timer loses round(configured × fraction), e.g. 600 × 0.25 = 150 ticks.
		if (player.level().isClientSide() || fraction <= 0D)
			return;
		for (var entry : ENTRIES.entrySet()) {
			Entry timed = entry.getValue();
			if (timed.installed.test(player))
				timed.reduce.accept(player, (int) Math.round(
						ImplantSettings.cooldown(entry.getKey().getPath(), timed.duration)
								* Math.min(1D, fraction)));
		}
	}

	/** Shared Quantum Tuner refund trigger once a timer has been fully used. */
	public static void fullyUsed(Player player, ResourceLocation id) {
		Entry entry = ENTRIES.get(id);
		// Nothing happens on the client, for an unknown id, for a timer that is not
		// tuner-eligible, or when the implant is not installed. The refund is derived from the
		// current remaining ticks, and only a positive refund is applied.
		if (player.level().isClientSide() || entry == null || !entry.tunerEligible
				|| !entry.installed.test(player))
			return;
		int refund = QuantumTuner.refund(player, entry.remaining.applyAsInt(player));
		if (refund > 0) entry.reduce.accept(player, refund);
	}
}
