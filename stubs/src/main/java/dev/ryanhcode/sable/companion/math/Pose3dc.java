// Stand-in for the host class dev.ryanhcode.sable.companion.math.Pose3dc (not served by any registry).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();
    Quaterniondc orientation();
    Vector3dc scale();
    Vector3dc rotationPoint();

    default Vector3d transformPosition(Vector3dc in, Vector3d out) {
        return orientation().transform(out.set(in).sub(rotationPoint()).mul(scale())).add(position());
    }

    default Vec3 transformPosition(Vec3 in) { Vector3d p = transformPosition(new Vector3d(in.x, in.y, in.z), new Vector3d()); return new Vec3(p.x, p.y, p.z); }
}
