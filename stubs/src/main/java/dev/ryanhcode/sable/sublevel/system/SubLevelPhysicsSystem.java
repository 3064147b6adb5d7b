// Stand-in for the host class dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem (not served by any registry).
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import net.minecraft.server.level.ServerLevel;

public class SubLevelPhysicsSystem {
    private final ServerLevel level;
    private final PhysicsPipeline pipeline;

    public SubLevelPhysicsSystem(ServerLevel level, PhysicsPipeline pipeline) { this.level = level; this.pipeline = pipeline; }
    public PhysicsPipeline getPipeline() { return pipeline; }
}
