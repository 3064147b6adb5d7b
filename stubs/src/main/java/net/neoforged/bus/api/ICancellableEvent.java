// Stand-in for NeoForge net.neoforged.bus.api.ICancellableEvent: an event later listeners may skip.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    default void setCanceled(boolean canceled) { ((Event) this).canceled = canceled; }
    default boolean isCanceled() { return ((Event) this).canceled; }
}
