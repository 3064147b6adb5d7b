// Stand-in for the host class dev.ryanhcode.sable.api.sublevel.SubLevelContainer (not served by any registry).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class SubLevelContainer {
    public static SubLevelContainer getContainer(Level level) { return null; }
    public static ServerSubLevelContainer getContainer(ServerLevel level) { return null; }
    public static ClientSubLevelContainer getContainer(ClientLevel level) { return null; }

    public abstract Level getLevel();
    public abstract List<? extends SubLevel> getAllSubLevels();
    public SubLevel getSubLevel(UUID id) { for (SubLevel s : getAllSubLevels()) if (s.getUniqueId().equals(id)) return s; return null; }
    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) { getAllSubLevels().remove(subLevel); subLevel.removed = true; }
}
