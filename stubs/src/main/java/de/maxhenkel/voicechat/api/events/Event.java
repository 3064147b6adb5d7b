// Stand-in for the host class de.maxhenkel.voicechat.api.events.Event (not served by any registry).
package de.maxhenkel.voicechat.api.events;

public interface Event {
}
