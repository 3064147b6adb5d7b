// Stand-in for the host interface net.minecraft.network.PacketListener: handles incoming packets.
package net.minecraft.network;

public interface PacketListener {
}
