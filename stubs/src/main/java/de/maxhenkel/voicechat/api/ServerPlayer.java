// Stand-in for the host class de.maxhenkel.voicechat.api.ServerPlayer (not served by any registry).
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface ServerPlayer {
    UUID getUuid();
}
