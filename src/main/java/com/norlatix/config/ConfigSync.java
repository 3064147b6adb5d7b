/*
 * Keeps the clients' copy of the gameplay config in step with the server. Every 20th server tick,
 * once the server config is loaded, tick captures a Snapshot of all configured values. It
 * broadcasts the snapshot to every player only when it differs from previous, the last one sent.
 * On the client, apply writes the snapshot back into the same config values. The stop handler
 * clears previous, so the next server's first capture is always sent.
 */
package com.norlatix.config;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Mirrors the authoritative server config to clients of the running server. */
@EventBusSubscriber(modid = "norlatix")
public final class ConfigSync {
	/**
	 * Payload carrying the two toggles, the starting capacity, every numeric stat keyed by its
	 * config path, and the launcher blacklist. The record's equals compares these by value, which
	 * is what lets tick skip unchanged captures.
	 */
	public record Snapshot(boolean humanity, boolean capacity, int startingCapacity,
						   Map<String, Double> stats, List<String> launcherBlacklist)
		implements CustomPacketPayload {
		public static final Type<Snapshot> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "gameplay_config"));
		public static final StreamCodec<ByteBuf, Snapshot> CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL, Snapshot::humanity,
			ByteBufCodecs.BOOL, Snapshot::capacity,
			ByteBufCodecs.VAR_INT, Snapshot::startingCapacity,
			ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.DOUBLE), Snapshot::stats,
			ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Snapshot::launcherBlacklist,
			Snapshot::new);

		/**
		 * Map.copyOf and List.copyOf throw NullPointerException on a null key, value or element,
		 * so a capture must hold none.
		 */
		public Snapshot { // keep immutable copies of the collections
			stats = Map.copyOf(stats);
			launcherBlacklist = List.copyOf(launcherBlacklist);
		}

		@Override
		public Type<Snapshot> type() {
			return TYPE;
		}

		/**
		 * Definition stats are read through ImplantSettings.stat, so each one falls back to its
		 * default while the config is unloaded. Plain numbers are put afterwards, so a path
		 * present in both maps ends up with the NUMBERS value.
		 */
		public static Snapshot capture() {
			HashMap<String, Double> values = new HashMap<>();
			NorlatixConfig.DEFINITIONS.forEach((p, d) ->
				values.put(p, ImplantSettings.stat(d.implant(), d.key(), d.defaultValue())));
			NorlatixConfig.NUMBERS.forEach((p, v) -> values.put(p, NorlatixConfig.get(v)));
			return new Snapshot(NorlatixConfig.humanityEnabled(), NorlatixConfig.capacityEnabled(),
				NorlatixConfig.startingCapacity(), values, NorlatixConfig.launcherBlacklist());
		}

		/** Writes the received values only once the server config is loaded. */
		public void apply() {
			if (!NorlatixConfig.SERVER.isLoaded()) return;
			NorlatixConfig.HUMANITY_ENABLED.set(humanity);
			NorlatixConfig.CAPACITY_ENABLED.set(capacity);
			NorlatixConfig.STARTING_CAPACITY.set(startingCapacity);
			NorlatixConfig.LAUNCHER_BLACKLIST.set(launcherBlacklist);
			// Each path may update a plain number, a definition value, or both. Paths known to
			// neither map are ignored.
			stats.forEach((p, n) -> {
				var spec = NorlatixConfig.NUMBERS.get(p);
				if (spec != null) spec.set(n);
				var def = NorlatixConfig.DEFINITIONS.get(p);
				if (def == null) return;
				ModConfigSpec.ConfigValue value = NorlatixConfig.VALUES.get(p);
				// Integer-unit values go through intValue, which truncates, so 3.9 becomes 3.
				if (def.unit().equals("integer")) value.set(n.intValue());
				else value.set(n);
			});
		}
	}

	private static Snapshot previous;

	public static void register(RegisterPayloadHandlersEvent event) {
		event.registrar("4").playToClient(Snapshot.TYPE, Snapshot.CODEC,
			(payload, context) -> payload.apply());
	}

	@SubscribeEvent
	public static void tick(ServerTickEvent.Post event) {
		if (event.getServer().getTickCount() % 20 != 0 || !NorlatixConfig.SERVER.isLoaded()) return;
		var current = Snapshot.capture();
		if (!current.equals(previous)) {
			previous = current;
			PacketDistributor.sendToAllPlayers(current);
		}
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		previous = null;
	}
}
