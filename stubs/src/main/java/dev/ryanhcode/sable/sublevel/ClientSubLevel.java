// Stand-in for the host class dev.ryanhcode.sable.sublevel.ClientSubLevel (not served by any registry).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.ClientLevelPlot;
import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevel extends SubLevel {
    private final ClientLevel level;
    private final ClientLevelPlot plot = new ClientLevelPlot();

    public ClientSubLevel(ClientLevel level) { this.level = level; }
    @Override public ClientLevel getLevel() { return level; }
    @Override public ClientLevelPlot getPlot() { return plot; }
    public Pose3dc renderPose(float partialTick) { return logicalPose; }
}
