// Stand-in for the host class dev.ryanhcode.sable.sublevel.SubLevel (not served by any registry).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;

public abstract class SubLevel implements PhysicsPipelineBody {
    protected final UUID uniqueId = UUID.randomUUID();
    protected final Pose3d logicalPose = new Pose3d();
    protected BoundingBox3d boundingBox = new BoundingBox3d(0, 0, 0, 0, 0, 0);
    public boolean removed;

    public UUID getUniqueId() { return uniqueId; }
    public Pose3d logicalPose() { return logicalPose; }
    public BoundingBox3d boundingBox() { return boundingBox; }
    @Override public boolean isRemoved() { return removed; }
    public abstract Level getLevel();
    public abstract LevelPlot getPlot();
}
