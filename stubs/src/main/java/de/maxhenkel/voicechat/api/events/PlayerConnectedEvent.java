// Stand-in for the host class de.maxhenkel.voicechat.api.events.PlayerConnectedEvent (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public interface PlayerConnectedEvent extends Event {
    VoicechatConnection getConnection();
}
