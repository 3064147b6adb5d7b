// Stand-in for the host class de.maxhenkel.voicechat.api.VoicechatPlugin (not served by any registry).
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();
    default void registerEvents(EventRegistration registration) {}
}
