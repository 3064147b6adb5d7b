/*
 * Registers three payloads under protocol version "1" and their handlers. A client sends an empty
 * StockRequest. The server works out the SurgerySeat the sender is riding, scans its stock and the
 * arms serving it, and answers with a Stock packet. The client handler stores that reply in
 * SurgeryStock's static clientView and clientArms fields, so only the latest answer is kept.
 * Operate carries the player's chosen item, category and index to Surgery.operate on the server.
 */
package com.norlatix.surgery;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The surgery feature's network payloads and their handlers.
 */
public final class SurgeryPackets {
    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string or the connection refuses these
        // payloads.
        PayloadRegistrar r = event.registrar("1");

        r.playToServer(StockRequest.TYPE, StockRequest.CODEC, (request, context) -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            // A player who is not riding a seat still gets a reply, with an empty list and zero
            // arms, which clears the client's view.
            SurgerySeat seat = sp.getVehicle() instanceof SurgerySeat s ? s : null;
            List<ItemStack> items = seat != null ? SurgeryStock.scan(seat).stream().map(SurgeryStock.Entry::item).toList() : List.of();
            int arms = seat != null ? SurgeryStock.arms(seat).size() : 0;
            // The Stock codec accepts at most 256 items.
            if (items.size() > 256) items = items.subList(0, 256);
            // With 300 stocked items, for example, the first 256 are sent and the arm count is
            // left unaffected.
            PacketDistributor.sendToPlayer(sp, new Stock(items, arms));
        });

        r.playToClient(Stock.TYPE, Stock.CODEC, (packet, context) -> {
            // List.copyOf stores an unmodifiable copy, so later packets replace the view rather
            // than edit it.
            SurgeryStock.clientView = List.copyOf(packet.items());
            SurgeryStock.clientArms = packet.arms();
        });

        // The server performs the operation for the sending player.
        r.playToServer(Operate.TYPE, Operate.CODEC, (packet, context) ->
            Surgery.operate(context.player(), packet.item(), packet.category(), packet.index()));
    }

    /** Asks the server for the stock available to the sender's seat. */
    public record StockRequest() implements CustomPacketPayload {
        public static final Type<StockRequest> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "surgery_stock_request"));
        /**
         * The unit codec writes no bytes and decodes to the same empty request every time.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StockRequest> CODEC =
            StreamCodec.unit(new StockRequest());

        @Override public Type<StockRequest> type() { return TYPE; }
    }

    /** The stocked items and the number of arms serving the seat. */
    public record Stock(List<ItemStack> items, int arms) implements CustomPacketPayload {
        public static final Type<Stock> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "surgery_stock"));
        /**
         * The optional stack codec lets empty stacks travel inside the list, and list(256) rejects
         * lists longer than 256.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Stock> CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(256)), Stock::items,
            ByteBufCodecs.VAR_INT, Stock::arms,
            Stock::new);

        @Override public Type<Stock> type() { return TYPE; }
    }

    /** Requests an operation with the given item, category and index. */
    public record Operate(ItemStack item, String category, int index) implements CustomPacketPayload {
        public static final Type<Operate> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "surgery_operate"));
        /**
         * The non-optional stack codec refuses an empty item, and the category string is capped at
         * 48 characters.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Operate> CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, Operate::item,
            ByteBufCodecs.stringUtf8(48), Operate::category,
            ByteBufCodecs.VAR_INT, Operate::index,
            Operate::new);

        @Override public Type<Operate> type() { return TYPE; }
    }
}
