// Stand-in for the host class dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer (not served by any registry).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevelContainer extends SubLevelContainer {
    private final ClientLevel level;
    private final List<ClientSubLevel> subLevels = new ArrayList<>();

    public ClientSubLevelContainer(ClientLevel level) { this.level = level; }
    @Override public ClientLevel getLevel() { return level; }
    @Override public List<ClientSubLevel> getAllSubLevels() { return subLevels; }
}
