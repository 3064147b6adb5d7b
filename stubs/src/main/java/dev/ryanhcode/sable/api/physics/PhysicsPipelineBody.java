// Stand-in for the host class dev.ryanhcode.sable.api.physics.PhysicsPipelineBody (not served by any registry).
package dev.ryanhcode.sable.api.physics;

public interface PhysicsPipelineBody {
    boolean isRemoved();
}
