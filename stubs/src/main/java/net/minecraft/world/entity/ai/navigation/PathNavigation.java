// Stand-in for the host class net.minecraft.world.entity.ai.navigation.PathNavigation: records the requested goal (no pathfinding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private Vec3 goal;

    public boolean moveTo(double x, double y, double z, double speed) { goal = new Vec3(x, y, z); return true; }
    public Vec3 getGoal() { return goal; }
}
