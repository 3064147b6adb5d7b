// Stand-in for the host class dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData (not served by any registry).
package dev.ryanhcode.sable.physics.config.dimension_physics;

import net.minecraft.world.level.Level;
import org.joml.Vector3d;

public class DimensionPhysicsData {
    public static Vector3d getGravity(Level level) { return new Vector3d(0, -9.81, 0); }
}
