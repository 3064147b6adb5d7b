// Stand-in for the host class dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer (not served by any registry).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new ArrayList<>();

    public ServerSubLevelContainer(ServerLevel level) { this.level = level; }
    @Override public ServerLevel getLevel() { return level; }
    @Override public List<ServerSubLevel> getAllSubLevels() { return subLevels; }
}
