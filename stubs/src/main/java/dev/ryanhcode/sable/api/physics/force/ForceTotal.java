// Stand-in for the host class dev.ryanhcode.sable.api.physics.force.ForceTotal (not served by any registry).
package dev.ryanhcode.sable.api.physics.force;

import org.joml.Vector3d;

public class ForceTotal {
    private final Vector3d localForce = new Vector3d(), localTorque = new Vector3d();

    public Vector3d getLocalForce() { return localForce; }
    public Vector3d getLocalTorque() { return localTorque; }
}
