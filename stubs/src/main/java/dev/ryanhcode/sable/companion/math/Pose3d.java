// Stand-in for the host class dev.ryanhcode.sable.companion.math.Pose3d (not served by any registry).
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d(), scale = new Vector3d(1), rotationPoint = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();

    @Override public Vector3d position() { return position; }
    @Override public Quaterniond orientation() { return orientation; }
    @Override public Vector3d scale() { return scale; }
    @Override public Vector3d rotationPoint() { return rotationPoint; }
}
