// Stand-in for the host class de.maxhenkel.voicechat.api.Group (not served by any registry).
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Group {
    UUID getId();

    enum Type { NORMAL }

    interface Builder {
        Builder setName(String name);
        Builder setPassword(String password);
        Builder setType(Type type);
        Builder setHidden(boolean hidden);
        Builder setPersistent(boolean persistent);
        Group build();
    }
}
