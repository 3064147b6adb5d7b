package com.norlatix.client.monowire;

import com.norlatix.client.cyberware.CyberwareRig;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * First-person helpers for the player model: camera model setup, the arm's rig offset, and the
 * pose placement in front of the camera.
 */
public final class MonowireFirstPerson {
    /** Scale applied to the player skin model. */
    public static final float PLAYER_SKIN_SCALE = 0.9375F;

    /** Origin height of the model root. */
    private static final float MODEL_ORIGIN = 1.501f;

    /** The camera model is never drawn crouching. */
    public static void prepareCameraModel(HumanoidModel<?> model) {
        model.crouching = false;
    }

    /** Applies the rig view's rotation and position offset on top of the arm's current pose. */
    public static void cameraArm(ModelPart arm, CyberwareRig.Transform view) {
        Vector3f r = view.rotation();
        // The arm's own rotation is applied first, then the rig view's rotation, both in ZYX
        // order.
        Quaternionf rotation = new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot)
                .mul(new Quaternionf().rotationZYX(r.z, r.y, r.x));
        // Decompose the combined rotation back into ZYX Euler angles.
        Matrix3f matrix = new Matrix3f().set(rotation);
        arm.xRot = (float) Math.atan2(matrix.m12(), matrix.m22());
        // The clamp keeps asin from returning NaN when rounding pushes the matrix entry slightly
        // beyond ±1.
        arm.yRot = (float) Math.asin(Math.clamp(-matrix.m02(), -1f, 1f));
        arm.zRot = (float) Math.atan2(matrix.m01(), matrix.m00());
        // Rig positions are in blocks and model part positions are in sixteenths, hence the factor
        // 16.
        arm.x += view.position().x * 16;
        arm.y += view.position().y * 16;
        arm.z += view.position().z * 16;
    }

    /**
     * Resets the pose, applies the camera rotation and the projection ratio, then moves to and
     * scales into player model space.
     */
    public static void place(PoseStack stack, Quaternionf cameraRotation, float playerScale, double projectionRatio) {
        PoseStack.Pose pose = stack.last();
        // Resetting both matrices drops whatever the stack held, so placement starts at the camera
        // origin.
        pose.pose().identity();
        pose.normal().identity();
        stack.mulPose(cameraRotation);
        // The projection ratio scales only x and y. Depth is left unchanged.
        stack.scale((float) projectionRatio, (float) projectionRatio, 1f);
        stack.translate(0f, -1.6571876f * playerScale, -0.24f * playerScale);
        stack.scale(playerScale, playerScale, playerScale);
    }
}
