/*
 * Defines the netrunning payloads and registers their handlers on protocol version "1".
 * Server-bound packets (operating-system toggle, entity action, device action, breach pick) are
 * routed into Netrunning, Breach and TakeControl. Most entity and device actions end by sending
 * the player a Status snapshot: a compound with target, reachable, an upload queue and per-program
 * costs, plus device and powered for blocks. Client-bound packets are handed to the static
 * Consumer fields, which the client assigns, while HackFx uses its own receiver.
 */
package com.norlatix.netrunning;

import com.norlatix.cyberware.DisabledNotice;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.Installing;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.cyberware.SandevistanImplant;
import com.norlatix.cyberware.ZetatechBerserk;
import com.norlatix.sandevistan.Sandevistan;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class NetrunningPackets {
	// Client-side handlers; no-ops until the client replaces them.
	public static Consumer<CompoundTag> clientReceiver = data -> {
	};
	public static Consumer<Marker> markerReceiver = marker -> {
	};
	public static Consumer<Veil> veilReceiver = veil -> {
	};
	/**
	 * Receives the puzzle when a breach opens; each later update goes to breachStateReceiver.
	 */
	public static Consumer<Breach.Puzzle> breachReceiver = puzzle -> {
	};
	public static Consumer<BreachState> breachStateReceiver = state -> {
	};

	/**
	 * Action codes sent in Action.action and DeviceAction.action. Code 2 has no constant, and any
	 * code without a case is dropped by the default branch.
	 */
	public static final int CAST = 0, REMOVE = 1, STATUS = 3, INSTALL = 4, DECK = 5, EQUIP = 6, EXIT = 7;

	/**
	 * Splits the vector into x, y and z because Marker's codec encodes three separate doubles.
	 */
	public static void marker(ServerPlayer p, UUID key, Vec3 v, int entity, int ticks) {
		PacketDistributor.sendToPlayer(p, new Marker(key, v.x, v.y, v.z, entity, ticks));
	}

	public static void veil(ServerPlayer p, int entity, int ticks) {
		PacketDistributor.sendToPlayer(p, new Veil(entity, ticks));
	}

	/**
	 * Ignored while DisabledNotice blocks the player, or unless Installing.canOperate passes and
	 * bit 4 of the netrunning flags is clear. When allowed, Berserk and Sandevistan are each
	 * toggled if active, so one press can toggle both; Sandevistan toggles only for a
	 * ServerPlayer.
	 */
	public static void activateOperatingSystem(Player p) {
		if (DisabledNotice.blocked(p))
			return;
		if (Installing.canOperate(p) && (Netrunning.flags(p) & 4) == 0) {
			if (Implant.ZETATECH_BERSERK.active(p))
				ZetatechBerserk.toggle(p);
			if (SandevistanImplant.active(p) && p instanceof ServerPlayer server)
				Sandevistan.toggle(server);
			return;
		}
	}

	public static void register(RegisterPayloadHandlersEvent e) {
		// Client and server must register the same version string for these payloads to be
		// accepted.
		var r = e.registrar("1");
		r.playToServer(OperatingSystem.TYPE, OperatingSystem.CODEC, (packet, c) -> activateOperatingSystem(c.player()));
		r.playToServer(Action.TYPE, Action.CODEC, (packet, c) -> {
			if (!(c.player() instanceof ServerPlayer p))
				return;
			// An unknown entity id gives null, which is passed on to the handlers and to status.
			var t = p.level().getEntity(packet.target());
			switch (packet.action()) {
				case CAST -> Netrunning.cast(p, t, Quickhack.byIndex(packet.hack()));
				case REMOVE -> {
					var q = Quickhack.byIndex(packet.hack());
					// Programs are stored by id, so the index comes from the deck's program list;
					// a program that is not installed gives -1.
					if (q != null)
						Netrunning.removeProgram(p, Netrunning.state(p).programs().indexOf(q.id));
				}
				case STATUS -> {
					// Only a refresh.
				}
				case INSTALL -> {
					// Here the hack field carries an inventory slot, and out-of-range slots are
					// ignored.
					if (packet.hack() >= 0 && packet.hack() < p.getInventory().getContainerSize())
						Netrunning.installProgram(p, p.getInventory().getItem(packet.hack()));
				}
				case DECK -> {
					// A hack value of 1 opens the deck, and only if it is usable; any other value
					// closes it. No status follows.
					p.setData(PlayerData.DECK_OPEN, packet.hack() == 1 && Netrunning.usable(p));
					return;
				}
				case EQUIP -> Netrunning.equipBuiltIn(p, Quickhack.byIndex(packet.hack()));
				case EXIT -> {
					// Ends take-control and returns without a status.
					TakeControl.end(p);
					return;
				}
				default -> {
					return;
				}
			}
			// Reached after CAST, REMOVE, STATUS, INSTALL and EQUIP. STATUS does nothing else, so
			// it serves as a client request for a fresh snapshot.
			if (Netrunning.installed(p))
				status(p, t);
		});
		r.playToServer(DeviceAction.TYPE, DeviceAction.CODEC, (packet, c) -> {
			// Positions in unloaded chunks are dropped before any block is touched.
			if (!(c.player() instanceof ServerPlayer p) || !p.level().isLoaded(packet.pos()))
				return;
			// Only CAST and STATUS are handled: CAST is followed by a status, while STATUS gets
			// just the status.
			if (packet.action() == CAST)
				Netrunning.castBlock(p, packet.pos(), Quickhack.byIndex(packet.hack()));
			else if (packet.action() != STATUS)
				return;
			if (Netrunning.installed(p))
				deviceStatus(p, packet.pos());
		});
		r.playToServer(BreachPick.TYPE, BreachPick.CODEC, (packet, c) -> {
			if (c.player() instanceof ServerPlayer p)
				Breach.pick(p, packet.cell());
		});
		r.playToClient(BreachOpen.TYPE, BreachOpen.CODEC, (packet, c) -> breachReceiver.accept(packet.puzzle()));
		r.playToClient(BreachState.TYPE, BreachState.CODEC, (packet, c) -> breachStateReceiver.accept(packet));
		r.playToClient(Status.TYPE, Status.CODEC, (packet, c) -> clientReceiver.accept(packet.data()));
		r.playToClient(Marker.TYPE, Marker.CODEC, (packet, c) -> markerReceiver.accept(packet));
		r.playToClient(Veil.TYPE, Veil.CODEC, (packet, c) -> veilReceiver.accept(packet));
		r.playToClient(HackFx.Fx.TYPE, HackFx.Fx.CODEC, (packet, c) -> HackFx.receiver.accept(packet));
	}

	/**
	 * Maps each program id in the deck to its current cost for this player; ids that
	 * Quickhack.byId cannot resolve are left out.
	 */
	private static CompoundTag costs(ServerPlayer p) {
		var t = new CompoundTag();
		for (var id : Netrunning.state(p).programs()) {
			var q = Quickhack.byId(id);
			if (q != null)
				t.putInt(id, Netrunning.cost(p, q));
		}
		return t;
	}

	/**
	 * In a block snapshot, target -1 tells the client there is no entity, and the position is
	 * packed into a long. Unlike status, this upload queue has no size cap.
	 */
	public static void deviceStatus(ServerPlayer p, BlockPos pos) {
		var c = new CompoundTag();
		c.putInt("target", -1);
		c.putLong("device", pos.asLong());
		c.putBoolean("reachable", DeviceHacks.reachable(p, pos));
		c.putBoolean("powered", DeviceHacks.powered(p.serverLevel(), pos));
		var l = new ListTag();
		for (var u : Netrunning.deviceUploads(p, pos)) {
			var e = new CompoundTag();
			e.putString("hack", u.hack.id);
			e.putInt("remaining", u.remaining);
			e.putInt("total", u.total);
			l.add(e);
		}
		c.put("queue", l);
		c.put("costs", costs(p));
		PacketDistributor.sendToPlayer(p, new Status(c));
	}

	public static void status(ServerPlayer p, Entity t) {
		var c = new CompoundTag();
		// -1 stands for no target.
		c.putInt("target", t == null ? -1 : t.getId());
		c.putBoolean("reachable", Netrunning.targetAllowed(p, t));
		// At most 32 uploads are sent to the client.
		var l = new ListTag();
		for (var u : Netrunning.uploads(p, t)) {
			if (l.size() >= 32)
				break;
			var e = new CompoundTag();
			e.putString("hack", u.hack.id);
			e.putInt("remaining", u.remaining);
			e.putInt("total", u.total);
			l.add(e);
		}
		c.put("queue", l);
		c.put("costs", costs(p));
		PacketDistributor.sendToPlayer(p, new Status(c));
	}

	private static ResourceLocation id(String p) {
		return ResourceLocation.fromNamespaceAndPath("norlatix", p);
	}

	/**
	 * Carries no data; the unit codec writes nothing and always decodes the same instance.
	 */
	public record OperatingSystem() implements CustomPacketPayload {
		public static final Type<OperatingSystem> TYPE = new Type<>(id("operating_system"));
		public static final StreamCodec<RegistryFriendlyByteBuf, OperatingSystem> CODEC = StreamCodec
				.unit(new OperatingSystem());

		@Override
		public Type<OperatingSystem> type() {
			return TYPE;
		}
	}

	/**
	 * target is an entity id; hack is a quickhack index, an inventory slot or an open flag,
	 * depending on action.
	 */
	public record Action(int action, int target, int hack) implements CustomPacketPayload {
		public static final Type<Action> TYPE = new Type<>(id("netrunning_action"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, Action::action, ByteBufCodecs.VAR_INT,
				Action::target, ByteBufCodecs.VAR_INT, Action::hack, Action::new);

		@Override
		public Type<Action> type() {
			return TYPE;
		}
	}

	public record DeviceAction(int action, BlockPos pos, int hack) implements CustomPacketPayload {
		public static final Type<DeviceAction> TYPE = new Type<>(id("netrunning_device_action"));
		public static final StreamCodec<RegistryFriendlyByteBuf, DeviceAction> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, DeviceAction::action, BlockPos.STREAM_CODEC, DeviceAction::pos,
				ByteBufCodecs.VAR_INT, DeviceAction::hack, DeviceAction::new);

		@Override
		public Type<DeviceAction> type() {
			return TYPE;
		}
	}

	public record Status(CompoundTag data) implements CustomPacketPayload {
		public static final Type<Status> TYPE = new Type<>(id("netrunning_status"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Status> CODEC = ByteBufCodecs.COMPOUND_TAG
				.map(Status::new, Status::data).cast();

		@Override
		public Type<Status> type() {
			return TYPE;
		}
	}

	public record Marker(UUID key, double x, double y, double z, int entity, int ticks)
            implements CustomPacketPayload {
		public static final Type<Marker> TYPE = new Type<>(id("netrunning_marker"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Marker> CODEC = StreamCodec.composite(
				UUIDUtil.STREAM_CODEC, Marker::key, ByteBufCodecs.DOUBLE, Marker::x, ByteBufCodecs.DOUBLE,
				Marker::y, ByteBufCodecs.DOUBLE, Marker::z, ByteBufCodecs.VAR_INT, Marker::entity,
				ByteBufCodecs.VAR_INT, Marker::ticks, Marker::new);

		@Override
		public Type<Marker> type() {
			return TYPE;
		}
	}

	public record Veil(int entity, int ticks) implements CustomPacketPayload {
		public static final Type<Veil> TYPE = new Type<>(id("netrunning_veil"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Veil> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, Veil::entity, ByteBufCodecs.VAR_INT, Veil::ticks, Veil::new);

		@Override
		public Type<Veil> type() {
			return TYPE;
		}
	}

	/**
	 * Reuses Breach.Puzzle's own codec, wrapped in this payload record.
	 */
	public record BreachOpen(Breach.Puzzle puzzle) implements CustomPacketPayload {
		public static final Type<BreachOpen> TYPE = new Type<>(id("breach_open"));
		public static final StreamCodec<RegistryFriendlyByteBuf, BreachOpen> CODEC = Breach.Puzzle.CODEC
				.map(BreachOpen::new, BreachOpen::puzzle).cast();

		@Override
		public Type<BreachOpen> type() {
			return TYPE;
		}
	}

	/**
	 * cell is sent as a bare varint and passed to Breach.pick as is.
	 */
	public record BreachPick(int cell) implements CustomPacketPayload {
		public static final Type<BreachPick> TYPE = new Type<>(id("breach_pick"));
		public static final StreamCodec<RegistryFriendlyByteBuf, BreachPick> CODEC = ByteBufCodecs.VAR_INT
				.map(BreachPick::new, BreachPick::cell).cast();

		@Override
		public Type<BreachPick> type() {
			return TYPE;
		}
	}

	public record BreachState(List<Integer> picks, int ticks, int result) implements CustomPacketPayload {
		public static final Type<BreachState> TYPE = new Type<>(id("breach_state"));
		public static final StreamCodec<RegistryFriendlyByteBuf, BreachState> CODEC = StreamCodec.composite(
				// The pick list is capped at 64 entries when decoding.
				ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(64)), BreachState::picks, ByteBufCodecs.VAR_INT,
				BreachState::ticks, ByteBufCodecs.VAR_INT, BreachState::result, BreachState::new);

		@Override
		public Type<BreachState> type() {
			return TYPE;
		}
	}
}
