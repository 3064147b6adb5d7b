/*
 * Tracks each player's humanity loss as permanent loss and temporary strain, and uses it to drive
 * implant malfunctions, episodes, cyberpsychosis and suppression doses. Lasting values live in
 * player attachments, and four of them are copied on death; VIEW is a client-synced summary, and
 * the in-memory Watch keeps tick-to-tick data per UUID. With humanity enabled, each server tick
 * detects implant use from activation flags and cooldown growth. It then moves wear when chrome
 * changes, pulls permanent loss to the chrome-plus-wear baseline, decays strain, ticks
 * suppression, runs Cyberpsycho, rolls episodes and syncs the view. Death, clone, damage and
 * logout events add strain or wear, or reset the state.
 */
package com.norlatix.humanity;

import com.norlatix.body.CyberLimbs;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.CyberwareCapacity;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.CyberwareStats;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantCooldowns;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.cyberware.SandevistanState;
import com.norlatix.cyberware.ZetatechBerserk;
import com.norlatix.launcher.LauncherShots;
import com.norlatix.netrunning.Netrunning;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@EventBusSubscriber(modid = "norlatix")
public final class Humanity {
	/**
	 * Attachment types registered under the norlatix namespace. STATE, DEAD_PETS, USE_LOSS and
	 * LOCKED are serialized with copyOnDeath. VIEW has no codec for saving and is synced with its
	 * stream codec, gated by PlayerData::connected.
	 */
	public static final DeferredRegister<AttachmentType<?>> TYPES = DeferredRegister.create(
			NeoForgeRegistries.ATTACHMENT_TYPES, "norlatix");
	public static final Supplier<AttachmentType<HumanityState>> STATE = TYPES.register("humanity",
			() -> AttachmentType.builder(() -> HumanityState.EMPTY).serialize(HumanityState.CODEC).copyOnDeath().build());
	public static final Supplier<AttachmentType<HumanityState.View>> VIEW = TYPES.register("humanity_view",
			() -> AttachmentType.builder(() -> HumanityState.View.EMPTY)
					.sync(PlayerData::connected, HumanityState.View.STREAM_CODEC).build());
	/**
	 * Cooldown ids that detectUses never counts as an implant use when their timer grows.
	 * Sandevistan and berserk are counted instead on the tick they become active.
	 */
	private static final Set<ResourceLocation> NOT_USES = Set.of(ImplantCooldowns.LAUNCHER, ImplantCooldowns.MONOWIRE,
			ImplantCooldowns.MANTIS, ImplantCooldowns.GORILLA, ImplantCooldowns.QUANTUM_TUNER,
			ImplantCooldowns.SANDEVISTAN, ZetatechBerserk.TIMER);
	public static final Supplier<AttachmentType<List<CompoundTag>>> DEAD_PETS = TYPES.register("dead_pets",
			() -> AttachmentType.builder(List::<CompoundTag>of).serialize(CompoundTag.CODEC.listOf()).copyOnDeath()
					.build());
	public static final Supplier<AttachmentType<Double>> USE_LOSS = TYPES.register("use_loss",
			() -> AttachmentType.builder(() -> 0.0).serialize(Codec.DOUBLE).copyOnDeath().build());
	public static final Supplier<AttachmentType<Boolean>> LOCKED = TYPES.register("cyberpsycho_locked",
			() -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());
	/**
	 * Only the newest eight remembered pets are kept for hallucinations.
	 */
	private static final int MAX_DEAD_PETS = 8;
	private static final List<EntityType<?>> BOSSES = List.of(EntityType.WITHER, EntityType.WARDEN);

	/**
	 * Transient per-player data that is neither saved nor synced. sandevistan, berserk and timers
	 * are last tick's snapshot for edge detection. malfunctionAt is the game time before which no
	 * malfunction is rolled. glitchingUntil is copied into the view. psychosis counts down
	 * forced-psychosis ticks. installed stays null until the first enabled tick.
	 */
	private static final class Watch {
		boolean sandevistan;
		boolean berserk;
		final Map<ResourceLocation, Integer> timers = new HashMap<>();
		long malfunctionAt;
		long glitchingUntil;
		int psychosis;
		List<Item> installed;
	}

	/**
	 * Entries are created lazily by tick, forcePsychosis or the disabled branch, and dropped at
	 * logout.
	 */
	private static final Map<UUID, Watch> WATCH = new HashMap<>();

	public static HumanityState state(Player p) {
		return p.getData(STATE);
	}

	public static HumanityState.View view(Player p) {
		// While humanity is disabled, this returns EMPTY whatever the stored view holds.
		return NorlatixConfig.humanityEnabled() ? p.getData(VIEW) : HumanityState.View.EMPTY;
	}

	/**
	 * Permanent loss from chrome: the capacity-based amount plus each installed cyber limb's
	 * humanity_loss_percent setting, which defaults to 5.0, capped at CHROME_CAP. For example, two
	 * limbs with no setting add 10 to the capacity term.
	 */
	public static double chrome(Player p) {
		double limbs = 0;
		for (var part : CyberLimbs.PARTS)
			if (CyberLimbs.has(p, part))
				limbs += ImplantSettings.stat(
						BuiltInRegistries.ITEM.getKey(CyberLimbs.item(part).getItem()).getPath(),
						"humanity_loss_percent", 5.0);
		return Math.min(NorlatixConfig.get(NorlatixConfig.CHROME_CAP),
				HumanityRules.permanentFor(CyberwareCapacity.used(p)) + limbs);
	}

	/**
	 * Adds to temporary strain only. Tick later trims temporary so that permanent plus temporary
	 * stays within MAX.
	 */
	public static void strain(Player p, double amount) {
		if (p.level().isClientSide() || amount <= 0 || !NorlatixConfig.humanityEnabled())
			return;
		HumanityState s = state(p);
		p.setData(STATE, s.with(s.permanent(), s.temporary() + amount));
		sync(p, true);
	}

	/**
	 * Unlike strain, this has no client, amount or enabled check.
	 */
	public static void setStrain(Player p, double temporary) {
		p.setData(STATE, state(p).with(state(p).permanent(), temporary));
		sync(p, true);
	}

	/**
	 * Rebases permanent loss on chrome alone by zeroing accumulated wear, strain, suppression and
	 * the psychosis lock.
	 */
	public static void clear(Player p) {
		p.setData(USE_LOSS, 0.0);
		p.setData(LOCKED, false);
		p.setData(STATE, new HumanityState(chrome(p), 0, Suppression.NONE));
		Cyberpsycho.end(p);
		sync(p, true);
	}

	public static void used(Player p, int capacity) {
		implantUse(p, HumanityRules.useCost(capacity));
	}

	/**
	 * Wear is scaled by a multiplier from used capacity, limit and enablement, then clamped. It is
	 * added even when the malfunction roll below is skipped. That roll needs a Watch, so the
	 * player must have ticked already, and the short-circuit cooldown must have passed. The chance
	 * comes from current total loss.
	 */
	private static void implantUse(Player p, double amount) {
		if (!(p instanceof ServerPlayer s) || !NorlatixConfig.humanityEnabled())
			return;
		double m = HumanityRules.chromeMultiplier(CyberwareCapacity.used(p), CyberwareCapacity.limit(p),
				CyberwareCapacity.enabled(p));
		p.setData(USE_LOSS, HumanityRules.clamp(p.getData(USE_LOSS) + amount * m));
		Watch w = WATCH.get(p.getUUID());
		long now = p.level().getGameTime();
		if (w == null || now < w.malfunctionAt)
			return;
		if (p.getRandom().nextDouble() >= HumanityRules.malfunctionChance(state(p).loss()))
			return;
		w.malfunctionAt = now + NorlatixConfig.ticks(NorlatixConfig.SHORT_CIRCUIT_COOLDOWN);
		Netrunning.malfunction(s);
	}

	/**
	 * Removing chrome moves the removed items' share of wear into strain. For example, with wear
	 * 10, prior capacity 20 and 5 removed, 2.5 moves. With permanent 30 and 10 stored in
	 * suppression, burden is 40, so 0.625 goes into the suppression's stored amount and 1.875 into
	 * visible strain. Adding chrome while any strain remains, visible or stored, turns that strain
	 * into wear times REINSTALL_PENALTY and empties both strain pools.
	 */
	private static void chromeChanged(Player p, List<Item> before, List<Item> after) {
		List<Item> removed = missing(before, after);
		int total = capacity(before);
		if (!removed.isEmpty() && total > 0) {
			HumanityState s = state(p);
			double wear = p.getData(USE_LOSS);
			double moved = wear * capacity(removed) / total;
			Suppression held = s.suppression();
			double burden = s.permanent() + held.storedPermanent();
			double hidden = burden > 0 ? moved * held.storedPermanent() / burden : 0;
			p.setData(USE_LOSS, wear - moved);
			p.setData(STATE, new HumanityState(s.permanent(), s.temporary() + moved - hidden, held.shift(hidden)));
		}
		// State is read again because the removal branch may have just rewritten it.
		HumanityState s = state(p);
		double strain = s.temporary() + s.suppression().storedTemporary();
		if (!missing(after, before).isEmpty() && !(strain <= 0)) {
			p.setData(USE_LOSS, HumanityRules.clamp(p.getData(USE_LOSS)
					+ strain * NorlatixConfig.get(NorlatixConfig.REINSTALL_PENALTY)));
			p.setData(STATE, new HumanityState(s.permanent(), 0,
					s.suppression().decayTemporary(Double.MAX_VALUE).next()));
		}
	}

	private static List<Item> installedItems(Player p) {
		return CyberwareCapacity.installed(p).stream().filter(s -> !s.isEmpty()).map(ItemStack::getItem).toList();
	}

	// Items of 'from' without a matching entry in 'in', duplicates counted separately.
	private static List<Item> missing(List<Item> from, List<Item> in) {
		// Working on a copy keeps 'in' intact, and remove takes a single occurrence. For example,
		// from [A, A, B] and in [A] gives [A, B].
		var left = new ArrayList<>(in);
		var result = new ArrayList<Item>();
		for (var item : from) {
			if (!left.remove(item))
				result.add(item);
		}
		return result;
	}

	/**
	 * Capacity comes from each item's default stack, not from the installed stack.
	 */
	private static int capacity(List<Item> items) {
		return items.stream().mapToInt(i -> CyberwareStats.get(i.getDefaultInstance()).capacity()).sum();
	}

	/**
	 * Recovery is multiplied by PET_RECOVERY when any living tame animal, tamed horse or entity
	 * with an owner is within PET_RANGE. The box is inflated by the radius and then filtered by
	 * squared distance, so the area is a sphere.
	 */
	public static double strainDecayPerTick(Player p) {
		double radius = NorlatixConfig.get(NorlatixConfig.PET_RANGE);
		boolean companion = !p.level().getEntitiesOfClass(LivingEntity.class,
				p.getBoundingBox().inflate(radius), mob -> mob.isAlive()
						&& mob.distanceToSqr(p) <= radius * radius
						&& (mob instanceof TamableAnimal tame && tame.isTame()
								|| mob instanceof AbstractHorse horse && horse.isTamed()
								|| mob instanceof OwnableEntity owned && owned.getOwnerUUID() != null))
				.isEmpty();
		return HumanityRules.strainDecayPerTick()
				* (companion ? NorlatixConfig.get(NorlatixConfig.PET_RECOVERY) : 1.0);
	}

	public static void armHit(Player p) {
		implantUse(p, NorlatixConfig.get(NorlatixConfig.ARM_HIT_LOSS));
	}

	@SubscribeEvent
	public static void launcherHit(LivingDamageEvent.Post event) {
		if (!(event.getNewDamage() > 0) || !LauncherShots.launcherShot(event.getSource().getDirectEntity())
				|| !(event.getSource().getEntity() instanceof ServerPlayer p) || p == event.getEntity())
			return;
		armHit(p);
	}

	/**
	 * A new Watch is filled with the current snapshot, so detectUses does not read existing
	 * cooldowns as fresh uses. An existing countdown is only ever extended, never shortened.
	 */
	public static void forcePsychosis(ServerPlayer p, int ticks) {
		if (!NorlatixConfig.humanityEnabled())
			return;
		Watch watch = WATCH.computeIfAbsent(p.getUUID(), id -> watch(p, new Watch()));
		watch.psychosis = Math.max(watch.psychosis, ticks);
		sync(p, true);
	}

	public static boolean psychotic(Player p) {
		if (!NorlatixConfig.humanityEnabled())
			return false;
		Watch watch = WATCH.get(p.getUUID());
		return watch != null && watch.psychosis > 0;
	}

	/**
	 * Negative RAM counts as zero.
	 */
	public static void quickhack(Player p, int ram) {
		implantUse(p, Math.max(0, ram) * NorlatixConfig.get(NorlatixConfig.QUICKHACK_LOSS));
	}

	/**
	 * removed is the total humanity the dose took off, protectionTicks is the resulting
	 * suppression's protection, and redose tells whether an earlier dose was still protecting.
	 */
	public record Application(double removed, int protectionTicks, boolean redose) {
	}

	/**
	 * On the server, any real grade ends forced psychosis and netrunning cyberpsychosis. MILITARY
	 * also lifts the lock and ends Cyberpsycho. The client gets a CLEAR episode only if forced
	 * psychosis was running. The dose itself is applied on either side.
	 */
	public static Application suppress(Player p, Suppression.Grade grade) {
		if (!NorlatixConfig.humanityEnabled())
			return new Application(0, 0, false);
		if (grade != null && grade != Suppression.Grade.NONE && !p.level().isClientSide()) {
			Watch watch = WATCH.get(p.getUUID());
			boolean forced = watch != null && watch.psychosis > 0;
			if (watch != null)
				watch.psychosis = 0;
			Netrunning.clearCyberpsychosis(p);
			if (grade == Suppression.Grade.MILITARY) {
				p.setData(LOCKED, false);
				Cyberpsycho.end(p);
			}
			if (forced && p instanceof ServerPlayer s)
				HumanityPackets.send(s, new HumanityPackets.Episode(HumanityPackets.Episode.CLEAR, 0, 0, false, new CompoundTag()));
		}
		HumanityState s = state(p);
		boolean redose = s.suppression().protecting();
		Suppression.Dose dose = s.suppression().dose(s.permanent(), s.temporary(), grade);
		p.setData(STATE, new HumanityState(s.permanent() - dose.permanent(), s.temporary() - dose.temporary(),
				dose.next()));
		sync(p, true);
		return new Application(dose.total(), dose.next().protectionTicks(), redose);
	}

	@SubscribeEvent
	public static void tick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		tick(p);
	}

	/**
	 * While disabled, the Watch snapshot is still refreshed every tick, so re-enabling does not
	 * count stale cooldown changes as uses. Psychosis, lock and view are cleared only when needed,
	 * which avoids rewriting the synced attachment.
	 */
	public static void tick(ServerPlayer p) {
		if (!NorlatixConfig.humanityEnabled()) {
			Watch disabled = WATCH.computeIfAbsent(p.getUUID(), id -> new Watch());
			watch(p, disabled);
			disabled.psychosis = 0;
			Cyberpsycho.end(p);
			if (p.getData(LOCKED))
				p.setData(LOCKED, false);
			if (!p.getData(VIEW).equals(HumanityState.View.EMPTY))
				p.setData(VIEW, HumanityState.View.EMPTY);
			return;
		}
		Watch watch = WATCH.computeIfAbsent(p.getUUID(), id -> watch(p, new Watch()));
		detectUses(p, watch);
		List<Item> installed = installedItems(p);
		// The null check skips chromeChanged on the first tick after login, when there is nothing
		// to compare.
		if (watch.installed != null && !installed.equals(watch.installed))
			chromeChanged(p, watch.installed, installed);
		watch.installed = installed;
		HumanityState s = state(p);
		double permanent = s.permanent();
		double temporary = s.temporary();
		Suppression held = s.suppression();
		boolean locked = p.getData(LOCKED);
		// The burden of visible permanent loss plus suppressed permanent loss is pulled to the
		// baseline. A deficit raises visible permanent. An excess is taken from visible permanent
		// first and then from the stored amount. For example, with permanent 20, stored 10 and
		// baseline 5, the excess is 25, permanent drops to 0 and stored decays by 5.
		double baseline = HumanityRules.clamp(chrome(p) + p.getData(USE_LOSS));
		double burden = permanent + held.storedPermanent();
		if (burden < baseline) {
			permanent += baseline - burden;
		} else if (burden > baseline) {
			double visible = Math.min(permanent, burden - baseline);
			permanent -= visible;
			held = held.decayPermanent(burden - baseline - visible).next();
		}
		// Temporary strain is capped so the total cannot exceed MAX.
		temporary = Math.min(temporary, HumanityRules.MAX - HumanityRules.clamp(permanent));
		// Taken before recovery so Cyberpsycho sees this tick's pre-decay level.
		double reached = HumanityRules.total(permanent, temporary);
		// Locked players do not recover. The pet bonus applies only when there is strain to
		// recover. The part of the recovery consumed from stored suppression strain is not taken
		// from visible strain.
		if (!locked) {
			double recovery = temporary > 0 || held.storedTemporary() > 0
					? strainDecayPerTick(p)
					: HumanityRules.strainDecayPerTick();
			Suppression.Decayed decayed = held.decayTemporary(recovery);
			held = decayed.next();
			temporary -= recovery - decayed.amount();
		}
		boolean protecting = held.protecting();
		// The suppression releases held amounts into the room left below MAX, and these are added
		// back to the visible pools. The client is told when protection has just run out while
		// amounts are still held.
		var returned = held.tick(HumanityRules.MAX - HumanityRules.clamp(permanent) - HumanityRules.clamp(temporary));
		held = returned.next();
		permanent += returned.permanent();
		temporary += returned.temporary();
		if (protecting && !held.protecting() && held.holding())
			HumanityPackets.send(p, new HumanityPackets.Notice(HumanityPackets.Notice.EXPIRED, held.stored()));
		HumanityState next = new HumanityState(permanent, temporary, held);
		// Forced psychosis makes the episode roll use MAX loss. Cyberpsycho instead gets MAX while
		// locked, and otherwise the higher of the pre-decay total and the new loss.
		if (watch.psychosis > 0)
			watch.psychosis--;
		double loss = watch.psychosis > 0 ? HumanityRules.MAX : next.loss();
		boolean psycho = Cyberpsycho.tick(p, locked ? HumanityRules.MAX : Math.max(reached, next.loss()));
		// The lock is only updated while alive, so a player who dies in cyberpsychosis keeps
		// LOCKED for respawned to handle.
		if (p.isAlive() && psycho != locked)
			p.setData(LOCKED, psycho);
		p.setData(STATE, next);
		boolean episode = episode(p, watch, loss, psycho);
		// Besides every tenth tick, the view is synced at once when an episode fired or the lock
		// changed.
		sync(p, episode || psycho != locked || p.tickCount % 10 == 0);
	}

	/**
	 * Rolled once per 20 ticks, and never during cyberpsychosis or for dead or spectating players.
	 * It opens an eye-glitch window and sends intensity and possible attack ticks. From the
	 * SPACING_OUT stage on, it may also send spacing out and a hallucination.
	 */
	private static boolean episode(ServerPlayer p, Watch watch, double loss, boolean psycho) {
		RandomSource random = p.getRandom();
		if (p.tickCount % 20 != 0 || psycho || !p.isAlive() || p.isSpectator()
				|| random.nextDouble() >= HumanityRules.episodeChance(loss))
			return false;
		watch.glitchingUntil = p.level().getGameTime() + HumanityRules.EYE_GLITCH_TICKS;
		HumanityRules.Stage stage = HumanityRules.Stage.of(loss);
		boolean spacing = stage.reached(HumanityRules.Stage.SPACING_OUT);
		HumanityPackets.send(p, new HumanityPackets.Episode(HumanityPackets.Episode.EPISODE, HumanityRules.intensity(loss),
				random.nextDouble() < HumanityRules.attackChance(loss) ? HumanityRules.attackTicks(loss) : 0,
				spacing && random.nextDouble() < HumanityRules.chance(NorlatixConfig.SPACING_OUT_CHANCE),
				spacing && random.nextDouble() < HumanityRules.chance(NorlatixConfig.HALLUCINATION_CHANCE)
						? hallucination(p)
						: new CompoundTag()));
		return true;
	}

	/**
	 * Picks a random online player, a boss type, or, only when pets are remembered, a copy of one
	 * of them. The online list includes p, so it is never empty.
	 */
	private static CompoundTag hallucination(ServerPlayer p) {
		RandomSource random = p.getRandom();
		List<CompoundTag> pets = p.getData(DEAD_PETS);
		CompoundTag tag = new CompoundTag();
		switch (random.nextInt(pets.isEmpty() ? 2 : 3)) {
			case 0 -> {
				List<ServerPlayer> players = p.server.getPlayerList().getPlayers();
				tag.putUUID("player", players.get(random.nextInt(players.size())).getUUID());
			}
			case 1 -> {
				CompoundTag boss = new CompoundTag();
				boss.putString("id", EntityType.getKey(BOSSES.get(random.nextInt(BOSSES.size()))).toString());
				tag.put("entity", boss);
			}
			default -> tag.put("entity", pets.get(random.nextInt(pets.size())).copy());
		}
		return tag;
	}

	/**
	 * Stores the pet's NBT without identity, death, fire and passenger state, with health reset to
	 * its maximum. For example, with eight stored, adding a ninth keeps entries 1 to 8.
	 */
	private static void remember(Player owner, LivingEntity pet) {
		CompoundTag tag = pet.saveWithoutId(new CompoundTag());
		tag.putString("id", EntityType.getKey(pet.getType()).toString());
		tag.putFloat("Health", pet.getMaxHealth());
		for (String key : List.of("UUID", "DeathTime", "HurtTime", "Fire", "Passengers"))
			tag.remove(key);
		ArrayList<CompoundTag> pets = new ArrayList<>(owner.getData(DEAD_PETS));
		pets.add(tag);
		owner.setData(DEAD_PETS, List.copyOf(pets.subList(Math.max(0, pets.size() - MAX_DEAD_PETS),
				pets.size())));
	}

	/**
	 * Sandevistan and berserk count once per activation, on the rising edge. Cooldowns are
	 * compared with the snapshot taken before the refresh. Only ids present in both snapshots
	 * whose remaining time rose are counted, so a timer that newly appears does not count.
	 */
	private static void detectUses(ServerPlayer p, Watch watch) {
		boolean sandevistan = p.getData(PlayerData.SANDEVISTAN_STATE).activeTicks() > 0;
		if (sandevistan && !watch.sandevistan)
			used(p, CyberwareStats.get(CyberwareItems.SANDEVISTAN.toStack()).capacity());
		boolean berserk = ZetatechBerserk.active(p);
		if (berserk && !watch.berserk)
			used(p, CyberwareStats.get(Implant.ZETATECH_BERSERK.stack()).capacity());
		Map<ResourceLocation, Integer> before = Map.copyOf(watch.timers);
		watch(p, watch);
		// A cooldown that grew since the last tick means the implant was just used.
		watch.timers.forEach((id, remaining) -> {
			Integer previous = before.get(id);
			if (previous != null && remaining > previous && !NOT_USES.contains(id))
				used(p, timerCapacity(id));
		});
	}

	/**
	 * Overwrites the snapshot in place and returns the same instance, so it works inside
	 * computeIfAbsent.
	 */
	private static Watch watch(ServerPlayer p, Watch watch) {
		watch.sandevistan = p.getData(PlayerData.SANDEVISTAN_STATE).activeTicks() > 0;
		watch.berserk = ZetatechBerserk.active(p);
		watch.timers.clear();
		ImplantCooldowns.forEachRemaining(p, watch.timers::put);
		return watch;
	}

	/**
	 * The overclock cooldown is charged at the cyberdeck's capacity. Every other cooldown id is
	 * looked up as an item id.
	 */
	private static int timerCapacity(ResourceLocation id) {
		Item item = id.getPath().equals("cyberdeck_overclock") ? CyberwareItems.CYBERDECK.get()
				: BuiltInRegistries.ITEM.get(id);
		return CyberwareStats.get(item.getDefaultInstance()).capacity();
	}

	/**
	 * LOWEST priority together with the canceled check means deaths cancelled by other handlers
	 * add no strain. Credit goes to the source entity if it is living, otherwise to the victim's
	 * kill credit. Self-kills and spectators never count as killers.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void died(LivingDeathEvent event) {
		LivingEntity victim = event.getEntity();
		if (event.isCanceled() || victim.level().isClientSide() || victim instanceof ArmorStand)
			return;
		if (victim instanceof Player dead)
			Cyberpsycho.end(dead);
		LivingEntity credit = event.getSource().getEntity() instanceof LivingEntity attacker
				? attacker
				: victim.getKillCredit();
		ServerPlayer killer = credit instanceof ServerPlayer p && p != victim && !p.isSpectator()
				? p
				: null;
		// For an owned victim, the owner is found on any level, even when not the killer. An owner
		// who kills their own pet gets only PET_KILLED. Otherwise the owner gets PET_DIED and any
		// other killer is charged as for killing a person.
		if (victim instanceof OwnableEntity pet && pet.getOwnerUUID() != null) {
			ServerPlayer owner = player(victim.level(), pet.getOwnerUUID());
			if (owner != null)
				remember(owner, victim);
			if (killer != null && killer == owner) {
				strain(owner, NorlatixConfig.get(NorlatixConfig.PET_KILLED));
				return;
			}
			if (owner != null)
				strain(owner, NorlatixConfig.get(NorlatixConfig.PET_DIED));
			if (killer != null)
				strain(killer, NorlatixConfig.get(NorlatixConfig.KILL_PERSON));
			return;
		}
		if (killer == null)
			return;
		// Players and villagers count as people, and every other victim as a creature.
		strain(killer, victim instanceof Player || victim instanceof AbstractVillager
				? NorlatixConfig.get(NorlatixConfig.KILL_PERSON)
				: NorlatixConfig.get(NorlatixConfig.KILL_CREATURE));
	}

	/**
	 * Checks the player list first, then searches every level for the UUID.
	 */
	private static ServerPlayer player(Level level, UUID id) {
		if (!(level instanceof ServerLevel server))
			return null;
		ServerPlayer listed = server.getServer().getPlayerList().getPlayer(id);
		if (listed != null)
			return listed;
		for (ServerLevel other : server.getServer().getAllLevels())
			if (other.getPlayerByUUID(id) instanceof ServerPlayer p)
				return p;
		return null;
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Dropping the Watch also discards forced psychosis and the cooldown snapshot.
		WATCH.remove(event.getEntity().getUUID());
		Cyberpsycho.end(event.getEntity());
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void respawned(PlayerEvent.Clone event) {
		if (!event.isWasDeath() || event.getEntity().level().isClientSide()
				|| !NorlatixConfig.humanityEnabled())
			return;
		Player p = event.getEntity();
		HumanityState s = state(p);
		Watch watch = WATCH.get(p.getUUID());
		if (watch != null)
			watch.psychosis = 0;
		if (p.getData(LOCKED)) {
			p.setData(LOCKED, false);
			double floor = chrome(p);
			double left = HumanityRules.MAX - NorlatixConfig.get(NorlatixConfig.PSYCHO_DEATH_HUMANITY);
			double wear = Math.min(p.getData(USE_LOSS), Math.max(0, left - floor));
			p.setData(USE_LOSS, wear);
			p.setData(STATE, new HumanityState(floor + wear, left - floor - wear, Suppression.NONE));
		} else {
			Suppression held = s.suppression().decayTemporary(Double.MAX_VALUE).next();
			p.setData(STATE, new HumanityState(s.permanent(), 0, held));
		}
		sync(p, true);
	}

	private static void sync(Player p, boolean due) {
		if (!due)
			return;
		HumanityState s = state(p);
		Suppression held = s.suppression();
		Watch watch = WATCH.get(p.getUUID());
		// During forced psychosis, shown strain fills the gap up to MAX. Shown chrome never
		// exceeds permanent. Protection of 21 ticks shows as 40, and 0 stays 0.
		double temporary = psychotic(p) ? HumanityRules.MAX - HumanityRules.clamp(s.permanent()) : s.temporary();
		// Protection ticks are rounded up to whole seconds so the view does not change every tick.
		HumanityState.View view = new HumanityState.View((float) s.permanent(), (float) temporary,
				(float) Math.min(chrome(p), s.permanent()), (float) held.stored(),
				(held.protectionTicks() + 19) / 20 * 20, held.returning(), Cyberpsycho.active(p),
				watch == null ? 0 : watch.glitchingUntil);
		// VIEW is only written when it differs, so an unchanged view does not trigger a resync.
		if (!view.equals(p.getData(VIEW)))
			p.setData(VIEW, view);
	}
}
