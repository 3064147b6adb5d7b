// Stand-in for NeoForge net.neoforged.bus.api.IEventBus: listeners by event type, priorities, cancelling.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T> void addListener(Consumer<T> listener);
    <T> void addListener(EventPriority priority, Consumer<T> listener);
    <T> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> listener);
    <T> void addListener(Class<T> type, Consumer<T> listener);
    <T> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);
    void register(Object target);
    <T extends Event> T post(T event);
}
