// Stand-in for the host class dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle (not served by any registry).
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public class RigidBodyHandle {
    private final ServerSubLevel body;

    private RigidBodyHandle(ServerSubLevel body) { this.body = body; }
    public static RigidBodyHandle of(ServerSubLevel body) { return new RigidBodyHandle(body); }
    public void teleport(Vector3dc position, Quaterniondc orientation) { body.logicalPose().position().set(position); body.logicalPose().orientation().set(orientation); }
    /**
     * Empty in this stub, so calls leave the body's motion unchanged, unlike Sable, where it adds
     * the given linear and angular velocity.
     */
    public void addLinearAndAngularVelocity(Vector3dc linear, Vector3dc angular) {}
}
