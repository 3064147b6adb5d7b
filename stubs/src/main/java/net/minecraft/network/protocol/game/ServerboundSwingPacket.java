// Stand-in for the host class net.minecraft.network.protocol.game.ServerboundSwingPacket: a client-to-server play packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ServerboundSwingPacket implements Packet<ServerGamePacketListener> {
}
