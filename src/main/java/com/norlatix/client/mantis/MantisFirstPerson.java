/*
 * Positions player arm parts for a first-person view. place resets the pose stack to a
 * camera-relative transform, cameraArm blends an arm toward a fixed pose and shifts it (optionally
 * adding a view transform), and followHead turns chosen arms with the head and then copies both
 * arms onto their sleeves. Each rotation edit builds a quaternion from the part's angles in ZYX
 * order, composes it and writes it back through decompose.
 */
package com.norlatix.client.mantis;

import com.norlatix.client.cyberware.CyberwareRig;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class MantisFirstPerson {
	/**
	 * Fixed target rotation in degrees, converted with rad; X is shared by both arms while Y and Z
	 * flip sign for the left arm.
	 */
	static final float CAMERA_X = -115.4079f;
	static final float CAMERA_Y = 6.6918f;
	static final float CAMERA_Z = 37.7462f;
	/**
	 * Position shift in model units, scaled by the blend amount; only X is mirrored for the left
	 * arm.
	 */
	static final float OFFSET_X = -0.8377f;
	static final float OFFSET_Y = 3.8815f;
	static final float OFFSET_Z = -2.2142f;

	public static void place(PoseStack stack, Quaternionf camera, float scale, double projectionRatio) {
		// Both matrices are reset, so any transform already on the top entry is discarded rather
		// than built upon.
		stack.last().pose().identity();
		stack.last().normal().identity();
		stack.mulPose(camera);
		stack.scale((float) projectionRatio, (float) projectionRatio, 1.0f);
		stack.translate(0.0f, -1.6571876f * scale, -0.24f * scale);
		stack.scale(scale, scale, scale);
	}

	public static void cameraArm(ModelPart arm, boolean left) {
		cameraArm(arm, left, 1.0f);
	}

	public static void cameraArm(ModelPart arm, boolean left, float amount) {
		float side = left ? -1.0f : 1.0f;
		// Out-of-range amounts are clamped, so 1.5 acts as 1 and a negative amount leaves the arm
		// unchanged.
		float u = Math.clamp(amount, 0.0f, 1.0f);
		Quaternionf camera = new Quaternionf()
				.rotationZYX(rad(CAMERA_Z * side), rad(CAMERA_Y * side), rad(CAMERA_X));
		decompose(arm, new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot).slerp(camera, u));
		// For the left arm at u = 0.5, x grows by -1 * -0.8377 * 0.5 = 0.41885.
		arm.x += side * OFFSET_X * u;
		arm.y += OFFSET_Y * u;
		arm.z += OFFSET_Z * u;
	}

	public static void cameraArm(ModelPart arm, boolean left, float amount, CyberwareRig.Transform view) {
		cameraArm(arm, left, amount);
		Vector3f r = view.rotation();
		// The view rotation multiplies on the right, so it turns the arm about its already-posed
		// axes.
		decompose(arm, new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot)
				.mul(new Quaternionf().rotationZYX(r.z, r.y, r.x)));
		// Multiplying by 16 converts block units into model pixels.
		arm.x += view.position().x * 16.0f;
		arm.y += view.position().y * 16.0f;
		arm.z += view.position().z * 16.0f;
	}

	private static float rad(float degrees) {
		return (float) Math.toRadians(degrees);
	}

	public static void followHead(PlayerModel<?> model) {
		followHead(model, 1.0f);
	}

	public static void followHead(PlayerModel<?> model, float amount) {
		followHead(model, amount, true, true);
	}

	public static void followHead(PlayerModel<?> model, float amount, boolean right, boolean left) {
		for (ModelPart arm : new ModelPart[] { right ? model.rightArm : null,
				left ? model.leftArm : null }) {
			if (arm != null) {
				decompose(arm, new Quaternionf().rotationY(model.head.yRot * amount)
						.rotateX(model.head.xRot * amount)
						.mul(new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot)));
			}
		}
		// Both sleeves are synced even when no arm was selected.
		model.rightSleeve.copyFrom(model.rightArm);
		model.leftSleeve.copyFrom(model.leftArm);
	}

	// Writes the rotation back to the part as Euler angles, handling the gimbal-lock case.
	private static void decompose(ModelPart arm, Quaternionf q) {
		Matrix3f m = new Matrix3f().set(q);
		double cosY = Math.hypot(m.m00(), m.m01());
		arm.yRot = (float) Math.atan2(-m.m02(), cosY);
		// When cosY is near zero, yRot is about plus or minus 90 degrees and X and Z cannot be
		// told apart, so X is zeroed and Z carries the remainder.
		if (cosY < 1.0e-6d) {
			arm.xRot = 0.0f;
			arm.zRot = (float) Math.atan2(-m.m10(), m.m11());
		} else {
			arm.xRot = (float) Math.atan2(m.m12(), m.m22());
			arm.zRot = (float) Math.atan2(m.m01(), m.m00());
		}
	}
}
