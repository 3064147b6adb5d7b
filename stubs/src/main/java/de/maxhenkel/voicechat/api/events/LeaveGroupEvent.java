// Stand-in for the host class de.maxhenkel.voicechat.api.events.LeaveGroupEvent (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

public interface LeaveGroupEvent extends Event {
    Group getGroup();
    VoicechatConnection getConnection();
}
