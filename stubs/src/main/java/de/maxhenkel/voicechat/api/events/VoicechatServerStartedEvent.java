// Stand-in for the host class de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public interface VoicechatServerStartedEvent extends Event {
    VoicechatServerApi getVoicechat();
}
