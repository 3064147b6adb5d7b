// Stand-in for the host interface net.minecraft.network.protocol.game.ServerGamePacketListener: server play handler.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
}
