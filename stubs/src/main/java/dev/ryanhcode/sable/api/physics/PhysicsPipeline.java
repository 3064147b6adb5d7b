// Stand-in for the host class dev.ryanhcode.sable.api.physics.PhysicsPipeline (not served by any registry).
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.companion.math.Pose3d;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface PhysicsPipeline {
    Pose3d readPose(PhysicsPipelineBody body, Pose3d dest);
    Vector3d getLinearVelocity(PhysicsPipelineBody body, Vector3d dest);
    Vector3d getAngularVelocity(PhysicsPipelineBody body, Vector3d dest);
    void addLinearAndAngularVelocity(PhysicsPipelineBody body, Vector3dc linear, Vector3dc angular);
    void teleport(PhysicsPipelineBody body, Vector3dc position, Quaterniondc orientation);
}
