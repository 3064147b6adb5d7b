package com.norlatix;

import com.norlatix.example.ExampleHost;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.PacketDistributor;

/** The one host the tests share: the mod started once per run through the example host, as a client with its server. */
public final class Booted {

    public static final ExampleHost HOST = ExampleHost.start(Dist.CLIENT);

    private Booted() {
    }

    /** Sends a payload to the server as this player's own client would. */
    public static void send(Player player, CustomPacketPayload payload) {
        Player client = PacketDistributor.clientPlayer;
        PacketDistributor.clientPlayer = player;
        try {
            PacketDistributor.sendToServer(payload);
        } finally {
            PacketDistributor.clientPlayer = client;
        }
    }
}
