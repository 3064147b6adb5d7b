/*
 * Runs the server side of player time fields: a manual Sandevistan field started by toggle, and
 * timed reflex tuner or revulsor fields started by automatic. Each field is kept under its owner's
 * UUID in FIELDS and OWNERS, and timed fields also in AUTOMATIC_ENDS. Every server tick, pre
 * advances its own tick counter and ticks player timers. It then ends fields whose owner died,
 * lost the implant, changed dimension or ran out of time, and re-centres the rest on their owners;
 * post re-centres again and broadcasts fields to clients. The shouldAdvance methods let entity,
 * block and chunk ticking ask, through SandevistanClock, whether the strongest field covering them
 * lets the current tick through.
 */
package com.norlatix.sandevistan;

import com.norlatix.compat.SableCompatibility;
import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.CooldownNotice;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.EnemyKills;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantCooldowns;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.cyberware.QuantumTuner;
import com.norlatix.cyberware.SandevistanImplant;
import com.norlatix.cyberware.SandevistanState;
import com.norlatix.netrunning.Netrunning;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

@EventBusSubscriber(modid = "norlatix")
public final class Sandevistan {
	/**
	 * Defaults: RADIUS is the field radius used when the settings give none; SPEED_BONUS adds 50%
	 * of base movement speed (0.1 becomes 0.15) and STEP_BONUS adds two blocks of step height
	 * while a Sandevistan field runs.
	 */
	public static final double RADIUS = 48.0D, SPEED_BONUS = 0.5D, STEP_BONUS = 2.0D;
	/**
	 * Fixed modifier ids let applyBoosts update the same modifier each tick instead of stacking
	 * copies, and let removeBoosts find it again.
	 */
	private static final ResourceLocation SPEED = ResourceLocation.fromNamespaceAndPath("norlatix", "sandevistan_speed"), STEP = ResourceLocation.fromNamespaceAndPath("norlatix", "sandevistan_step");
	/**
	 * One field per player, of any mode; automatic refuses to start while an entry exists, and
	 * toggle overwrites a timed entry with a Sandevistan one.
	 */
	private static final Map<UUID, TimeField> FIELDS = new HashMap<>();
	/**
	 * Holds the player objects behind FIELDS so the tick handlers can reach them; every path that
	 * adds or removes a field updates both maps together.
	 */
	private static final Map<UUID, ServerPlayer> OWNERS = new HashMap<>();
	/**
	 * Absolute end tick for reflex tuner and revulsor fields only; pre reads a missing entry as
	 * Long.MAX_VALUE, so Sandevistan fields end only through their state countdown.
	 */
	private static final Map<UUID, Long> AUTOMATIC_ENDS = new HashMap<>();
	/**
	 * Own tick counter, raised once at the start of each server tick; field origins and every
	 * clock sample are measured against it, and it restarts at 0 when the server stops.
	 */
	private static long ticks;

	public static long serverTicks() { return ticks; }
	public static SandevistanState state(Player player) { return player.getData(PlayerData.SANDEVISTAN_STATE); }

	public static void state(Player player, SandevistanState value) {
		// Writes only when the value differs, so ticks that change nothing leave the attachment
		// untouched.
		if (!value.equals(state(player))) player.setData(PlayerData.SANDEVISTAN_STATE, value);
	}

	public static void tickTimer(Player player) {
		// Skips players without the attachment, so ticking never creates one for them.
		if (player.level().isClientSide() || !player.hasData(PlayerData.SANDEVISTAN_STATE)) return;
		state(player, state(player).tick());
		// Ends the field with full cooldown as soon as the countdown reaches 0; pre also checks
		// this after all timers have run.
		if (player instanceof ServerPlayer sp && isActive(sp) && state(sp).activeTicks() == 0) deactivate(sp);
	}

	// Field mode 0 is the Sandevistan's own field; 1 comes from the reflex tuner, 2 from the revulsor.
	public static boolean isActive(Entity entity) { TimeField field = FIELDS.get(entity.getUUID()); return field != null && field.mode() == TimeField.SANDEVISTAN; }
	public static boolean immuneOwner(Entity entity) { TimeField field = FIELDS.get(entity.getUUID()); return field != null && field.ownerImmune(); }
	/**
	 * Lists owners in this level whose field reports its owner immune, skipping dead or spectating
	 * ones.
	 */
	public static Collection<ServerPlayer> activePlayers(Level level) { return OWNERS.values().stream().filter(player -> player.level() == level && immuneOwner(player) && player.isAlive() && !player.isSpectator()).toList(); }
	public static Collection<TimeField> fields(Level level) { return FIELDS.values().stream().filter(field -> field.dimension().equals(level.dimension())).toList(); }

	/**
	 * Returns true only when a new Sandevistan field starts; calling it again while one runs ends
	 * it with full cooldown and returns false. A running reflex tuner or revulsor field does not
	 * count as active, so a successful toggle replaces it, and removing its AUTOMATIC_ENDS entry
	 * keeps pre from ending the new field at the old end tick.
	 */
	public static boolean toggle(ServerPlayer player) {
		if (isActive(player)) { deactivate(player); return false; }
		// The 4 bit of the netrunning flags blocks activation just as a missing or inactive
		// implant does.
		if (!player.isAlive() || player.isSpectator() || !SandevistanImplant.active(player) || (Netrunning.flags(player) & 4) != 0) { player.displayClientMessage(Component.translatable("message.norlatix.sandevistan_required"), true); return false; }
		if (state(player).cooldown() > 0) { CooldownNotice.show(player, SandevistanImplant.find(player, CyberwareItems.SANDEVISTAN.get()), state(player).cooldown()); return false; }
		FIELDS.put(player.getUUID(), field(player, ticks));
		// Starts the countdown at the configured duration with no cooldown; pre and tickTimer end
		// the field when it reaches 0.
		state(player, new SandevistanState(ImplantSettings.duration("sandevistan", SandevistanState.DURATION), 0));
		AUTOMATIC_ENDS.remove(player.getUUID());
		OWNERS.put(player.getUUID(), player);
		SandevistanContraptions.refresh(player.level());
		// Boosts are cleared here and first applied by the next pre, the only caller of
		// applyBoosts.
		removeBoosts(player);
		SandevistanPackets.broadcast(player.serverLevel());
		return true;
	}

	/**
	 * Centres the field on the position SandevistanContraptions reports for the player, raised by
	 * half the hitbox height to mid-body; radius and slowdown come from settings, defaulting to 48
	 * blocks and 90%.
	 */
	private static TimeField field(ServerPlayer player, long origin) {
		Vector3d center = SandevistanContraptions.worldPosition(player);
		return new TimeField(player.getUUID(), player.level().dimension(), center.x(), center.y() + player.getBbHeight() * 0.5D, center.z(), ImplantSettings.stat("sandevistan", "field_radius", RADIUS), ImplantSettings.istat("sandevistan", "slowdown_percent", 90), origin);
	}

	/**
	 * Moves a field to the owner's current centre but keeps its radius, slowdown, origin and mode,
	 * so the clock phase never restarts and settings changed mid-field apply only from the next
	 * activation.
	 */
	private static TimeField follow(ServerPlayer player, TimeField old) {
		TimeField next = field(player, old.origin());
		return new TimeField(old.owner(), old.dimension(), next.x(), next.y(), next.z(), old.radius(), old.slowdown(), old.origin(), old.mode());
	}

	/**
	 * Starts a timed field for the reflex tuner, or for the revulsor when revulsor is true; it
	 * returns false without change if the player already has any field, is dead or spectating, or
	 * the implant is inactive. Defaults are a 48 block radius, 60% slowdown and 90 ticks.
	 */
	public static boolean automatic(ServerPlayer player, boolean revulsor) {
		if (FIELDS.containsKey(player.getUUID()) || !player.isAlive() || player.isSpectator()) return false;
		Implant implant = revulsor ? Implant.REVULSOR : Implant.REFLEX_TUNER;
		if (!implant.active(player)) return false;
		TimeField rooted = field(player, ticks);
		FIELDS.put(player.getUUID(), new TimeField(rooted.owner(), rooted.dimension(), rooted.x(), rooted.y(), rooted.z(), ImplantSettings.stat(implant.id, "field_radius", 48.0), ImplantSettings.istat(implant.id, "slowdown_percent", 60), ticks, revulsor ? TimeField.REVULSOR : TimeField.REFLEX));
		// Stores the end as an absolute tick: a field started at tick 1000 with 90 ticks is ended
		// by pre once the counter reaches 1090.
		AUTOMATIC_ENDS.put(player.getUUID(), ticks + ImplantSettings.duration(implant.id, 90));
		OWNERS.put(player.getUUID(), player);
		removeBoosts(player);
		SandevistanContraptions.refresh(player.level());
		SandevistanPackets.broadcast(player.serverLevel());
		return true;
	}

	/**
	 * deactivate ends a field with full cooldown; interrupt ends it the same way but skips
	 * ImplantCooldowns.fullyUsed.
	 */
	public static void deactivate(ServerPlayer player) { deactivate(player, true); }
	public static void interrupt(ServerPlayer player) { deactivate(player, false); }

	/**
	 * Works with no field present: the maps and boosts are cleared and nothing is broadcast. Only
	 * a Sandevistan field sets the state to zero active ticks plus the configured cooldown as
	 * passed through QuantumTuner.duration; timed fields leave the state alone.
	 */
	private static void deactivate(ServerPlayer player, boolean fullCooldown) {
		TimeField old = FIELDS.remove(player.getUUID());
		OWNERS.remove(player.getUUID());
		AUTOMATIC_ENDS.remove(player.getUUID());
		SandevistanContraptions.refresh(player.level());
		removeBoosts(player);
		if (old != null && old.mode() == TimeField.SANDEVISTAN) {
			state(player, new SandevistanState(0, QuantumTuner.duration(player, ImplantSettings.cooldown("sandevistan", SandevistanState.COOLDOWN))));
			if (fullCooldown && player.isAlive() && !player.isSpectator()) ImplantCooldowns.fullyUsed(player, ImplantCooldowns.SANDEVISTAN);
		}
		if (old != null) {
			// Broadcasts to the field's own dimension, which differs from the player's current
			// level after a dimension change.
			ServerLevel level = player.server.getLevel(old.dimension());
			if (level != null) SandevistanPackets.broadcast(level);
		}
	}

	/**
	 * Picks the field in the level's dimension that contains x and z and has the highest slowdown;
	 * on equal slowdown the owner UUID string that sorts first wins, so the result never depends
	 * on HashMap order. Where a 90% field overlaps a 60% one, the 90% field governs; null means
	 * normal time.
	 */
	public static TimeField clockAt(Level level, double x, double z) {
		TimeField selected = null;
		for (TimeField current : FIELDS.values()) if (current.dimension().equals(level.dimension())) if (current.contains(x, z) && (selected == null || current.slowdown() > selected.slowdown() || current.slowdown() == selected.slowdown() && current.owner().toString().compareTo(selected.owner().toString()) < 0)) selected = current;
		return selected;
	}

	/**
	 * True when the entity should tick on this server tick. Owners that SandevistanContraptions
	 * reports immune always tick, and entities inside a Sable sub-level follow that body's clock.
	 * Anything else follows the field at its position, and outside every field it always ticks.
	 */
	public static boolean shouldAdvance(Entity entity) {
		if (SandevistanContraptions.entityImmune(entity, Sandevistan::immuneOwner)) return true;
		SubLevel body = SableCompatibility.loaded() ? Sable.HELPER.getContaining(entity.level(), entity.position()) : null;
		if (body != null) return shouldAdvance((Object) body);
		TimeField field = clockAt(entity.level(), entity.getX(), entity.getZ());
		return field == null || SandevistanClock.shouldAdvance(ticks, field.origin(), field.slowdown());
	}

	/**
	 * Same rule for a block position, testing the block's centre against the fields.
	 */
	public static boolean shouldAdvance(Level level, BlockPos pos) {
		if (SandevistanContraptions.controllerImmune(level, pos)) return true;
		SubLevel body = SableCompatibility.loaded() ? Sable.HELPER.getContaining(level, pos) : null;
		if (body != null) return shouldAdvance((Object) body);
		TimeField field = clockAt(level, pos.getX() + 0.5D, pos.getZ() + 0.5D);
		return field == null || SandevistanClock.shouldAdvance(ticks, field.origin(), field.slowdown());
	}

	/**
	 * The argument must be a SubLevel; the body's clock comes from SandevistanContraptions, and a
	 * body without a clock ticks normally.
	 */
	public static boolean shouldAdvance(Object bodyObject) {
		TimeField field = SandevistanContraptions.clock((SubLevel) bodyObject);
		return field == null || SandevistanClock.shouldAdvance(ticks, field.origin(), field.slowdown());
	}

	/**
	 * Chunk version: packed is a ChunkPos long, and the Sable check uses the chunk's middle column
	 * at y 0. Fields are chosen by the same strongest-then-UUID rule as clockAt.
	 */
	public static boolean shouldAdvanceChunk(Level level, long packed) {
		ChunkPos chunk = new ChunkPos(packed);
		SubLevel body = SableCompatibility.loaded() ? Sable.HELPER.getContaining(level, new BlockPos(chunk.getMiddleBlockX(), 0, chunk.getMiddleBlockZ())) : null;
		if (body != null) return shouldAdvance((Object) body);
		TimeField selected = null;
		for (TimeField field : fields(level)) {
			// A chunk qualifies when it lies in the chunk range of the field's bounding square,
			// and nextDown leaves out the chunk that starts exactly at the far edge. For x 0 and
			// radius 48 the range is chunks -3 to 2, covering blocks -48 to 47.
			double minimumX = Math.floor((field.x() - field.radius()) / 16.0D), maximumX = Math.floor(Math.nextDown(field.x() + field.radius()) / 16.0D);
			double minimumZ = Math.floor((field.z() - field.radius()) / 16.0D), maximumZ = Math.floor(Math.nextDown(field.z() + field.radius()) / 16.0D);
			if (chunk.x < minimumX || chunk.x > maximumX || chunk.z < minimumZ || chunk.z > maximumZ) continue;
			if (selected == null || field.slowdown() > selected.slowdown() || field.slowdown() == selected.slowdown() && field.owner().toString().compareTo(selected.owner().toString()) < 0) selected = field;
		}
		return selected == null || SandevistanClock.shouldAdvance(ticks, selected.origin(), selected.slowdown());
	}

	@SubscribeEvent
	public static void pre(ServerTickEvent.Pre event) {
		ticks++;
		MinecraftServer server = event.getServer();
		// The set merges owners with every level's players, so each player is ticked exactly once
		// even when it appears in both.
		HashSet<Player> timedPlayers = new HashSet<>(OWNERS.values());
		for (ServerLevel level : server.getAllLevels()) timedPlayers.addAll(level.players());
		for (Player player : timedPlayers) tickTimer(player);
		// Iterates a copy because deactivate removes entries from OWNERS.
		for (ServerPlayer player : new ArrayList<>(OWNERS.values())) {
			TimeField old = FIELDS.get(player.getUUID());
			// hardware checks the implant that matches the field's mode; with no field it is true.
			boolean hardware = old == null || (old.mode() == TimeField.SANDEVISTAN ? SandevistanImplant.active(player) : (old.mode() == TimeField.REVULSOR ? Implant.REVULSOR : Implant.REFLEX_TUNER).active(player));
			// The first branch interrupts, without full cooldown, a field whose owner died, became
			// a spectator, lost the matching implant or left the field's dimension. The second
			// ends with full cooldown a Sandevistan field whose countdown hit 0, or a timed field
			// whose end tick has come. Otherwise the field follows its owner, and only Sandevistan
			// mode keeps the boosts.
			if (old != null && (!player.isAlive() || player.isSpectator() || !hardware || !old.dimension().equals(player.level().dimension()))) deactivate(player, false);
			else if (old != null && (old.mode() == TimeField.SANDEVISTAN && state(player).activeTicks() == 0 || AUTOMATIC_ENDS.getOrDefault(player.getUUID(), Long.MAX_VALUE) <= ticks)) deactivate(player);
			else if (old != null) { FIELDS.put(player.getUUID(), follow(player, old)); if (old.mode() == TimeField.SANDEVISTAN) applyBoosts(player); else removeBoosts(player); } else removeBoosts(player);
		}
		// Connections implementing SandevistanMovementAccess get chrome$flushMovement called once
		// per tick, after all fields are updated.
		for (ServerPlayer player : server.getPlayerList().getPlayers()) if (player.connection instanceof SandevistanMovementAccess access) access.chrome$flushMovement();
		// SandevistanPacketQueue is ticked last, after every field change for this tick.
		SandevistanPacketQueue.tick(server);
	}

	@SubscribeEvent
	public static void post(ServerTickEvent.Post event) {
		for (ServerPlayer player : new ArrayList<>(OWNERS.values())) { TimeField old = FIELDS.get(player.getUUID()); if (old != null) FIELDS.put(player.getUUID(), follow(player, old)); }
		for (ServerLevel level : event.getServer().getAllLevels()) if (!fields(level).isEmpty() || ticks % 20L == 0L) SandevistanPackets.broadcast(level);
	}

	/**
	 * addOrUpdateTransientModifier replaces the existing modifier with the same id, so calling
	 * this every tick keeps a single copy of each boost.
	 */
	private static void applyBoosts(ServerPlayer player) {
		AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) speed.addOrUpdateTransientModifier(new AttributeModifier(SPEED, SPEED_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
		AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
		if (step != null) step.addOrUpdateTransientModifier(new AttributeModifier(STEP, STEP_BONUS, AttributeModifier.Operation.ADD_VALUE));
	}

	/**
	 * Called on activation, on every end, and each tick for owners outside Sandevistan mode, so
	 * boosts never outlive a Sandevistan field.
	 */
	private static void removeBoosts(ServerPlayer player) {
		AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) speed.removeModifier(SPEED);
		AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
		if (step != null) step.removeModifier(STEP);
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		// Sends the current fields to a joining client.
		if (event.getEntity() instanceof ServerPlayer player) SandevistanPackets.send(player);
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Logout interrupts any field without full cooldown and drops the player's queued packets.
		if (event.getEntity() instanceof ServerPlayer player) { deactivate(player, false); SandevistanPacketQueue.clear(player.getUUID()); }
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		// Any field ends on a dimension change; queued packets are dropped and the new dimension's
		// fields are sent.
		if (event.getEntity() instanceof ServerPlayer player) { deactivate(player, false); SandevistanPacketQueue.clear(player.getUUID()); SandevistanPackets.send(player); }
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void killed(LivingDeathEvent event) {
		Player killer = EnemyKills.credit(event);
		if (killer != null && isActive(killer)) {
			state(killer, state(killer).extend());
			killer.heal(killer.getMaxHealth() * ImplantSettings.fstat("sandevistan", "heal_per_kill_fraction", 0.10D));
		}
		if (event.getEntity() instanceof ServerPlayer player) deactivate(player, false);
	}

	@SubscribeEvent
	public static void clone(PlayerEvent.Clone event) {
		Player player = event.getEntity();
		SandevistanState old = state(player);
		if (old.activeTicks() > 0) state(player, new SandevistanState(0, Math.max(old.cooldown(), ImplantSettings.cooldown("sandevistan", SandevistanState.COOLDOWN))));
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		// Resets all static state and the tick counter so nothing carries into the next server
		// started in the same process.
		FIELDS.clear(); OWNERS.clear(); AUTOMATIC_ENDS.clear(); SandevistanContraptions.clear(); SandevistanPacketQueue.clearAll(); ticks = 0;
	}
}
