// Stand-in for the host class net.minecraft.network.Connection: a player's network link (connected until disconnected).
package net.minecraft.network;

public class Connection {
    private boolean connected = true;
    public boolean isConnected() { return connected; }
    public void disconnect() { connected = false; }
}
