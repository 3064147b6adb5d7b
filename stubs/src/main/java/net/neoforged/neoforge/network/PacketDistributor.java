// Stand-in for NeoForge net.neoforged.neoforge.network.PacketDistributor: a sent payload goes through its codec to the handler registered for it.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    // to == null: sent to the server by the client player.
    public record Sent(Player to, CustomPacketPayload payload) {}

    public static final List<Sent> SENT = new ArrayList<>();
    // The host's client: its player sends to the server; clientHandlers=false keeps to-client payloads from the client handlers.
    public static Player clientPlayer;
    public static boolean clientHandlers = true;

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        deliver(PayloadRegistrar.TO_SERVER, null, clientPlayer, payload, more);
    }
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        deliver(PayloadRegistrar.TO_CLIENT, player, player, payload, more);
    }
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer p : List.copyOf(ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers())) sendToPlayer(p, payload, more);
    }
    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer p : List.copyOf(level.players())) sendToPlayer(p, payload, more);
    }
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        // Every server player in the entity's level counts as tracking it, not only players within
        // NeoForge's tracking range.
        for (Player p : List.copyOf(entity.level().players())) if (p != entity && p instanceof ServerPlayer sp) sendToPlayer(sp, payload, more);
    }
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        for (Player p : List.copyOf(entity.level().players())) if (p instanceof ServerPlayer sp) sendToPlayer(sp, payload, more);
    }

    private static void deliver(Map<ResourceLocation, PayloadRegistrar.Registration<?>> handlers, Player to, Player player, CustomPacketPayload payload, CustomPacketPayload... more) {
        deliverOne(handlers, to, player, payload);
        for (CustomPacketPayload p : more) deliverOne(handlers, to, player, p);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliverOne(Map<ResourceLocation, PayloadRegistrar.Registration<?>> handlers, Player to, Player player, T payload) {
        PayloadRegistrar.Registration<T> r = (PayloadRegistrar.Registration<T>) handlers.get(payload.type().id());
        if (r == null) throw new IllegalStateException("No " + (to == null ? "server" : "client") + " handler for payload " + payload.type().id());
        SENT.add(new Sent(to, payload));
        if (to != null && !clientHandlers) return;
        if (player == null) throw new IllegalStateException("PacketDistributor.clientPlayer is not set");
        // Instead of crossing the network, the payload is encoded and decoded in memory and handed
        // straight to the registered handler on the calling thread.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = r.codec();
        codec.encode(buf, payload);
        T received = codec.decode(buf);
        r.handler().handle(received, () -> player);
    }
}
