// Stand-in for the host class de.maxhenkel.voicechat.api.events.EventRegistration (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> type, Consumer<T> listener);
}
