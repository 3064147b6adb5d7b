/*
 * Carries a player's current health from the server to that player's client as a single-float
 * payload. register installs the payload type and codec under registrar version "1" for
 * server-to-client play traffic. send builds the payload from getHealth. Each payload that arrives
 * on the client is passed to whatever clientReceiver holds at that moment.
 */
package com.norlatix.cyberware;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PainducerPackets {
    /**
     * Starts as a no-op, so payloads received before client code replaces it are dropped.
     */
    public static Consumer<Payment> clientReceiver = ignored -> {};
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(Payment.TYPE, Payment.CODEC, (Payment payment, IPayloadContext context) -> clientReceiver.accept(payment));
    }
    public static void send(ServerPlayer player) {
        // Players whose connection is still null get no packet.
        if (player.connection != null) PacketDistributor.sendToPlayer(player, new Payment(player.getHealth()));
    }
    public record Payment(float health) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Payment> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("norlatix", "painducer_payment"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Payment> CODEC =
                StreamCodec.composite(ByteBufCodecs.FLOAT, Payment::health, Payment::new);
        @Override public CustomPacketPayload.Type<Payment> type() { return TYPE; }
    }
}
