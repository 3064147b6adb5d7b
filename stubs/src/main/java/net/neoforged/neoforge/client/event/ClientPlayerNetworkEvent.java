// Stand-in for NeoForge net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: the client player leaves a server.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
