package com.norlatix.surgery;

import com.simibubi.create.content.kinetics.mechanicalArm.ArmAngleTarget;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Computes where the joints and the claw tip of a Mechanical Arm are for given angles.
 *
 * <p>The angles of an {@link ArmAngleTarget} are read by reflection.
 */
public final class SurgeryClaw {
    /** Segment lengths of the arm's kinematic chain. */
    private static final float L1 = 0.25f, L2 = 0.875f, L3 = 0.9375f, L4 = 0.625f;

    /**
     * Resolved when the class loads. A missing field makes the class itself fail to initialise.
     */
    private static final Field BASE = field("baseAngle");
    private static final Field LOWER = field("lowerArmAngle");
    private static final Field UPPER = field("upperArmAngle");
    private static final Field HEAD = field("headAngle");

    /** The shoulder, elbow, wrist and claw tip in world space; the tip, returned by
     *  {@code position}, is element 3. */
    public static Vec3[] joints(BlockPos arm, boolean inverted, float base,
                                float lower, float upper, float head) {
        // Starts at the arm block's centre. An inverted (ceiling) arm is flipped 180° about X.
        Matrix4f m = new Matrix4f().translate(arm.getX() + 0.5f, arm.getY() + 0.5f, arm.getZ() + 0.5f);
        if (inverted) m.rotateX(Mth.PI);
        Vec3[] out = new Vec3[4];
        // The base turns about Y a quarter block above the centre. The shoulder is a further L1/2
        // up.
        m.translate(0, 1f / 4f, 0).rotateY(rad(base));
        m.translate(0, L1 / 2f, 0);
        out[0] = at(m); // shoulder
        // Each arm segment rotates about X, then extends along its own -Z.
        m.rotateX(rad(lower)).translate(0, 0, -L2);
        out[1] = at(m); // elbow
        // The upper angle is measured with a 180° offset from the lower segment's direction.
        m.rotateX(rad(upper - 180f)).translate(0, 0, -L3);
        out[2] = at(m); // wrist
        // The head angle has a -45° offset, then 90° more, so the claw extends L4 along the
        // rotated -Y.
        m.rotateX(rad(head - 45f)).rotateX(rad(90f)).translate(0, -L4, 0);
        out[3] = at(m); // claw
        return out;
    }

    public static Vec3[] joints(BlockPos arm, boolean inverted, ArmAngleTarget target) {
        return joints(arm, inverted,
            get(BASE, target), get(LOWER, target), get(UPPER, target), get(HEAD, target));
    }

    public static Vec3 position(BlockPos arm, boolean inverted, float base,
                                float lower, float upper, float head) {
        return joints(arm, inverted, base, lower, upper, head)[3];
    }

    public static Vec3 position(BlockPos arm, boolean inverted, ArmAngleTarget target) {
        return joints(arm, inverted, target)[3];
    }

    private static Vec3 at(Matrix4f m) {
        // Transforming the origin gives the matrix's current translation, which is the joint
        // position.
        Vector3f p = m.transformPosition(new Vector3f());
        return new Vec3(p.x, p.y, p.z);
    }

    private static float rad(float deg) { return (float) Math.toRadians(deg); }

    private static Field field(String name) {
        // Fails at class initialisation if the field is missing.
        try {
            Field f = ArmAngleTarget.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Create's ArmAngleTarget has no " + name, e);
        }
    }

    private static float get(Field f, ArmAngleTarget t) {
        // The fields are floats, read without boxing.
        try { return f.getFloat(t); }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }
}
