// Stand-in for the host class net.minecraft.server.network.ServerGamePacketListenerImpl: a player's server
// connection; records what is sent to the client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final Connection connection;
    public final List<Object> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) { this.server = server; this.connection = connection; this.player = player; }
    public Connection getConnection() { return connection; }
    public void send(Packet<?> packet) { sent.add(packet); }
    public void send(CustomPacketPayload payload) { sent.add(payload); }
    /**
     * The reason is ignored, unlike Minecraft, which sends it to the client before closing.
     */
    public void disconnect(Component reason) { connection.disconnect(); }
    /**
     * These handlers do nothing here; in Minecraft each acts on its packet, such as moving the
     * player or using an item.
     */
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) { }
    public void handleInteract(ServerboundInteractPacket packet) { }
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) { }
    public void handleUseItem(ServerboundUseItemPacket packet) { }
    public void handleAnimate(ServerboundSwingPacket packet) { }
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) { }
}
