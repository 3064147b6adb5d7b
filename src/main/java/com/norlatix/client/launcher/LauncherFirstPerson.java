package com.norlatix.client.launcher;

import com.norlatix.client.cyberware.ArmFirstPerson;
import com.norlatix.client.cyberware.CyberwareRig;
import com.norlatix.client.monowire.MonowireFirstPerson;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

public final class LauncherFirstPerson {

    /** Places the first person arm the same way as the other arm modules. */
    public static void place(final PoseStack poseStack, final Quaternionf cameraRotation,
            final float playerScale, final double projectionRatio) {
        ArmFirstPerson.place(poseStack, cameraRotation, playerScale, projectionRatio);
    }

    public static void cameraArm(final ModelPart arm, final CyberwareRig.Transform view) {
        MonowireFirstPerson.cameraArm(arm, view);
    }

    /** Turns the launcher arm with the head and copies the result onto its sleeve. */
    public static void followHead(final PlayerModel<?> ghost, final HumanoidArm arm) {
        final ModelPart part = arm == HumanoidArm.LEFT ? ghost.leftArm : ghost.rightArm;
        aim(part, ghost.head.xRot, ghost.head.yRot);
        (arm == HumanoidArm.LEFT ? ghost.leftSleeve : ghost.rightSleeve).copyFrom(part);
    }

    /** Applies the head's yaw and pitch to the arm, weighted by how far the arm is raised,
     *  and converts the combined rotation back into the part's Euler angles. */
    public static void aim(final ModelPart part, final float headPitch, final float headYaw) {
        // Weight is 0 with the arm down and 1 when raised straight forward (xRot of -π/2). An xRot
        // of -π/4 gives 0.5.
        final float weight = (float) Math.clamp(-part.xRot / (Math.PI / 2d), 0d, 1d);
        final Quaternionf delta = new Quaternionf().rotationY(headYaw * weight).rotateX(headPitch * weight);
        // Z-Y-X order matches the order used to read the angles back below.
        final Quaternionf pose = new Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot);
        final Matrix3f r = new Matrix3f().set(delta.mul(pose));
        // When the cosine of yRot is near zero, yaw is about ±90° and X and Z rotate about the
        // same axis. All of it goes into Z and X is set to 0.
        final double horizontal = Math.hypot(r.m00(), r.m01());
        part.yRot = (float) Math.atan2(-r.m02(), horizontal);
        if (horizontal < 1.0E-6) {
            part.xRot = 0f;
            part.zRot = (float) Math.atan2(-r.m10(), r.m11());
        } else {
            part.xRot = (float) Math.atan2(r.m12(), r.m22());
            part.zRot = (float) Math.atan2(r.m01(), r.m00());
        }
    }

}
