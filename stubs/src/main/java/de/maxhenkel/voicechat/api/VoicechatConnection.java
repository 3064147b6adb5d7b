// Stand-in for the host class de.maxhenkel.voicechat.api.VoicechatConnection (not served by any registry).
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    Group getGroup();
    void setGroup(Group group);
    ServerPlayer getPlayer();
}
