// Stand-in for the host class net.minecraft.network.protocol.game.ServerboundMovePlayerPacket: a client-to-server play packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListener> {
}
