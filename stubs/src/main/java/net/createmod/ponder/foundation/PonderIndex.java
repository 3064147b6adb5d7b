// Stand-in for the host class net.createmod.ponder.foundation.PonderIndex (not served by any registry).
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;
import net.createmod.ponder.api.registration.PonderPlugin;

public class PonderIndex {
    public static final List<PonderPlugin> PLUGINS = new ArrayList<>();

    public static void addPlugin(PonderPlugin plugin) { PLUGINS.add(plugin); }
}
