// Stand-in for the host class de.maxhenkel.voicechat.api.VoicechatServerApi (not served by any registry).
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface VoicechatServerApi {
    Group.Builder groupBuilder();
    VoicechatConnection getConnectionOf(UUID player);
}
