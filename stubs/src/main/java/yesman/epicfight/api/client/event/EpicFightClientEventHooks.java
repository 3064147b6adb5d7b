// Stand-in for the host class yesman.epicfight.api.client.event.EpicFightClientEventHooks (not served by any registry).
package yesman.epicfight.api.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import yesman.epicfight.api.client.event.types.render.ValidatePlayerModelEvent;

public class EpicFightClientEventHooks {
    public static class Render {
        public static final Hook<ValidatePlayerModelEvent> VALIDATE_PLAYER_MODEL_TO_RENDER = new Hook<>();
    }

    public static class Hook<T> {
        public final List<Consumer<T>> listeners = new ArrayList<>();

        /**
         * Only stores the listener, and nothing in this stub ever fires the event to it.
         */
        public void registerEvent(Consumer<T> listener) { listeners.add(listener); }
    }
}
