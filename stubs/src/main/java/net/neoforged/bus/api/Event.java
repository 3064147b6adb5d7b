// Stand-in for NeoForge net.neoforged.bus.api.Event: base of all events; holds the cancelled flag.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
