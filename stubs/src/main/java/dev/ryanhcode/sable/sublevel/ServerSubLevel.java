// Stand-in for the host class dev.ryanhcode.sable.sublevel.ServerSubLevel (not served by any registry).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private final ServerLevel level;
    private final LevelPlot plot = new LevelPlot();
    private final Map<Object, QueuedForceGroup> queuedForceGroups = new HashMap<>();

    public ServerSubLevel(ServerLevel level) { this.level = level; }
    @Override public ServerLevel getLevel() { return level; }
    @Override public LevelPlot getPlot() { return plot; }
    public Map<Object, QueuedForceGroup> getQueuedForceGroups() { return queuedForceGroups; }
    public void updateLastPose() {}
    public void forceUpdateGlobalBounds() {}
}
