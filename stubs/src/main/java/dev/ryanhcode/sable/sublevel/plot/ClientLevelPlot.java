// Stand-in for the host class dev.ryanhcode.sable.sublevel.plot.ClientLevelPlot (not served by any registry).
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.List;

public class ClientLevelPlot extends LevelPlot {
    private final List<PlotChunkHolder> loadedChunks = new ArrayList<>();

    public List<PlotChunkHolder> getLoadedChunks() { return loadedChunks; }
}
