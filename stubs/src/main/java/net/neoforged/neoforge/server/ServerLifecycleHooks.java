// Stand-in for NeoForge net.neoforged.neoforge.server.ServerLifecycleHooks: the running server; the host sets it.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;
    public static MinecraftServer getCurrentServer() { return currentServer; }
    /**
     * NeoForge sets the server internally and has no public setter.
     */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
