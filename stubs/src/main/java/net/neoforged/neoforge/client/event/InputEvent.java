// Stand-in for NeoForge net.neoforged.neoforge.client.event.InputEvent: mouse and key input on the client.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY;
        /**
         * Only the vertical scroll amount is carried, unlike NeoForge, whose event also gives the
         * horizontal delta, the mouse position and the held buttons.
         */
        public MouseScrollingEvent(double scrollDeltaY) { this.scrollDeltaY = scrollDeltaY; }
        public double getScrollDeltaY() { return scrollDeltaY; }
    }

    // button 0 = attack, 1 = use item.
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private boolean swingHand = true;
        public InteractionKeyMappingTriggered(int button) { this.button = button; }
        public boolean isAttack() { return button == 0; }
        public boolean isUseItem() { return button == 1; }
        public void setSwingHand(boolean swing) { swingHand = swing; }
        public boolean shouldSwingHand() { return swingHand; }
    }
}
