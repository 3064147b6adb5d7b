/*
 * Declares two custom payloads and registers their handlers. Toggle carries nothing; the server
 * passes its sender to Sandevistan.toggle. Snapshot carries a level's time fields, body owners,
 * body clocks and immune controller positions to clients. snapshot assembles one from Sandevistan
 * and SandevistanContraptions, so it is only as current as their last refresh. broadcast and send
 * deliver it, and the client hands each received snapshot to the replaceable clientReceiver hook.
 */
package com.norlatix.sandevistan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class SandevistanPackets {
    /**
     * Has no data, so the unit codec writes nothing and always decodes to the same instance.
     */
    public record Toggle() implements CustomPacketPayload {
        public static final Type<Toggle> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("norlatix", "sandevistan_toggle"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Toggle> CODEC =
                StreamCodec.unit(new Toggle());

        @Override public Type<Toggle> type() { return TYPE; }
    }

    /**
     * rigs maps body unique id to owning player and bodyClocks maps body id to its clock field's
     * owner, matching SandevistanContraptions.owners and clocks.
     */
    public record Snapshot(long tick, List<TimeField> fields,
                           Map<UUID, UUID> rigs,
                           Map<UUID, UUID> bodyClocks,
                           Set<BlockPos> controllers) implements CustomPacketPayload {
        /**
         * Fields-only form with empty maps and an empty controller set.
         */
        public Snapshot(long tick, List<TimeField> fields) {
            this(tick, fields, Map.of(), Map.of(), Set.of());
        }

        public static final Type<Snapshot> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("norlatix", "sandevistan_snapshot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC =
                new StreamCodec<>() {
                    // Reads must follow encode's order exactly; each count is checked before its
                    // loop, so a negative or oversized value rejects the packet instead of
                    // allocating or looping.
                    @Override public Snapshot decode(RegistryFriendlyByteBuf b) {
                        long tick = b.readLong();
                        int count = b.readVarInt();
                        if (count < 0 || count > 4096) {
                            throw new IllegalArgumentException("Invalid time-field count");
                        }
                        var fields = new ArrayList<TimeField>(count);
                        for (int i = 0; i < count; i++) {
                            // Arguments follow encode's order; slowdown and mode travel as single
                            // bytes read back unsigned, so they round-trip only within 0 to 255.
                            fields.add(new TimeField(b.readUUID(), b.readResourceKey(Registries.DIMENSION),
                                    b.readDouble(), b.readDouble(), b.readDouble(), b.readDouble(),
                                    b.readUnsignedByte(), b.readLong(), b.readUnsignedByte()));
                        }
                        int rigCount = b.readVarInt();
                        if (rigCount < 0 || rigCount > 65_536) {
                            throw new IllegalArgumentException("Invalid rig count");
                        }
                        var rigs = new HashMap<UUID, UUID>();
                        for (int i = 0; i < rigCount; i++) rigs.put(b.readUUID(), b.readUUID());
                        int clockCount = b.readVarInt();
                        if (clockCount < 0 || clockCount > 65_536) {
                            throw new IllegalArgumentException("Invalid body clock count");
                        }
                        var clocks = new HashMap<UUID, UUID>();
                        for (int i = 0; i < clockCount; i++) clocks.put(b.readUUID(), b.readUUID());
                        int controllerCount = b.readVarInt();
                        if (controllerCount < 0 || controllerCount > 65_536) {
                            throw new IllegalArgumentException("Invalid controller count");
                        }
                        var controllers = new HashSet<BlockPos>();
                        for (int i = 0; i < controllerCount; i++) controllers.add(b.readBlockPos());
                        // Immutable copies make the decoded snapshot read-only.
                        return new Snapshot(tick, List.copyOf(fields),
                                Map.copyOf(rigs), Map.copyOf(clocks), Set.copyOf(controllers));
                    }

                    // Each collection is written as a varint size followed by its entries, which
                    // is the layout decode expects.
                    @Override public void encode(RegistryFriendlyByteBuf b, Snapshot value) {
                        b.writeLong(value.tick);
                        b.writeVarInt(value.fields.size());
                        for (TimeField f : value.fields) {
                            b.writeUUID(f.owner());
                            b.writeResourceKey(f.dimension());
                            b.writeDouble(f.x());
                            b.writeDouble(f.y());
                            b.writeDouble(f.z());
                            b.writeDouble(f.radius());
                            b.writeByte(f.slowdown());
                            b.writeLong(f.origin());
                            b.writeByte(f.mode());
                        }
                        b.writeVarInt(value.rigs.size());
                        value.rigs.forEach((body, owner) -> {
                            b.writeUUID(body);
                            b.writeUUID(owner);
                        });
                        b.writeVarInt(value.bodyClocks.size());
                        value.bodyClocks.forEach((body, owner) -> {
                            b.writeUUID(body);
                            b.writeUUID(owner);
                        });
                        b.writeVarInt(value.controllers.size());
                        value.controllers.forEach(b::writeBlockPos);
                    }
                };

        @Override public Type<Snapshot> type() { return TYPE; }
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        // Both payloads register under version "3", so client and server must agree on it.
        event.registrar("3")
                .playToServer(Toggle.TYPE, Toggle.CODEC,
                        (toggle, context) -> {
                            // Only a ServerPlayer sender is toggled; other contexts are ignored.
                            if (context.player() instanceof ServerPlayer player) {
                                Sandevistan.toggle(player);
                            }
                        });
        event.registrar("3")
                .playToClient(Snapshot.TYPE, Snapshot.CODEC,
                        (snapshot, context) -> clientReceiver.accept(snapshot));
    }

    /**
     * Defaults to a no-op, so snapshots are ignored until client code replaces this consumer.
     */
    public static Consumer<Snapshot> clientReceiver = snapshot -> {};

    private static Snapshot snapshot(Level level) {
        return new Snapshot(Sandevistan.serverTicks(), List.copyOf(Sandevistan.fields(level)),
                SandevistanContraptions.owners(level), SandevistanContraptions.clocks(level),
                SandevistanContraptions.controllers(level));
    }

    public static void broadcast(ServerLevel level) {
        // With no players the snapshot is never built; otherwise one instance goes to every player
        // in the level.
        if (level.players().isEmpty()) return;
        var packet = snapshot(level);
        for (var player : level.players()) PacketDistributor.sendToPlayer(player, packet);
    }

    public static void send(ServerPlayer player) {
        // Sends one player the snapshot of the level they are in.
        PacketDistributor.sendToPlayer(player, snapshot(player.level()));
    }
}
