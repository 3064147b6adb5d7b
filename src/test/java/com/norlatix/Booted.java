package com.norlatix;

import com.norlatix.example.ExampleHost;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

/** The one host the tests share: the mod started once per run through the example host, as a client with its server. */
public final class Booted {

    /** A fresh game folder's config directory for the run: the mod's config files (HUD layout, ignored update) go there. */
    public static final Path CONFIG = config();

    /**
     * Static fields initialise in the order written, so CONFIG has already pointed the config
     * directory at the temporary folder when the host starts the mod.
     */
    public static final ExampleHost HOST = ExampleHost.start(Dist.CLIENT);

    private Booted() {
    }

    /**
     * Each run gets a new empty temporary folder, so no config files are carried over from earlier
     * runs.
     */
    private static Path config() {
        try {
            FMLPaths.CONFIGDIR.set(Files.createTempDirectory("norlatix-config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return FMLPaths.CONFIGDIR.get();
    }

    /** Sends a payload to the server as this player's own client would. */
    public static void send(Player player, CustomPacketPayload payload) {
        // The client player is swapped in only for this one send and restored in the finally
        // block, even if the send throws. Later sends from the host's own client player are then
        // not credited to this player.
        Player client = PacketDistributor.clientPlayer;
        PacketDistributor.clientPlayer = player;
        try {
            PacketDistributor.sendToServer(payload);
        } finally {
            PacketDistributor.clientPlayer = client;
        }
    }
}
