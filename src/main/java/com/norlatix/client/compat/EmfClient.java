/*
 * Integrates with Entity Model Features in two ways: a vanilla-model condition that EMF checks per
 * entity, and an animation hook whose start and end callbacks bracket each animation. At start,
 * the pose of every arm this mod controls on the current player is copied into HELD. At end, each
 * stored pose is put back, either unchanged or rebased onto where the animation moved the arm, and
 * the matching sleeve is made to follow. HELD is the only state the two callbacks share, so each
 * start must be followed by its own end before the next start for the right pose to come back.
 */
package com.norlatix.client.compat;

import com.norlatix.client.cyberware.ArmFirstPerson;
import com.norlatix.client.cyberware.GorillaAnimation;
import com.norlatix.client.extendo.ExtendoClient;
import com.norlatix.cyberware.ArmControls;
import com.norlatix.surgery.SurgerySeat;

import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.models.animation.state.EMFEntityRenderState;
import traben.entity_model_features.models.parts.EMFModelPartVanilla;

/**
 * Entity Model Features bridge: keeps players on the vanilla model where the mod transforms the
 * whole body, and holds the arm poses the mod owns across EMF's animations.
 */
public final class EmfClient {

    /** Arm poses taken before an animation and handed back after it. */
    private static final PartPose[] HELD = new PartPose[HumanoidArm.values().length];

    /**
     * Fixed shoulder heights that onPackShoulder subtracts from the held y. The crouched value is
     * used while crouching, unless the gorilla animation draws that arm.
     */
    private static final float ARM_Y = 2.0F;
    private static final float CROUCHED_ARM_Y = 5.2F;

    public static void register() {
        // Any exception thrown while registering with EMF reaches the caller of register as an
        // IllegalStateException.
        try {
            EMFAnimationApi.registerVanillaModelCondition(
                    entity -> entity instanceof AbstractClientPlayer player && wholeBody(player));
            EMFAnimationApi.registerAnimationHook(new EMFAnimationApi.EMFAnimationHook() {
                @Override
                public boolean onAnimationStart(EMFAnimationApi.EMFAnimationHook.AnimationContext context, boolean wasForced) {
                    hold(context.animatingModelRoot().getAllVanillaPartsByNameEMF());
                    return true;
                }

                @Override
                public void onAnimationEnd(EMFAnimationApi.EMFAnimationHook.AnimationContext context, boolean wasForced) {
                    EMFEntityRenderState state = context.activeState();
                    // Only a completed, error-free animation outside the first-person hand rebases the arm.
                    boolean played = !wasForced && context.error() == null
                            && (state == null || !state.isFirstPersonHand());
                    restore(context.animatingModelRoot().getAllVanillaPartsByNameEMF(), played);
                }
            });
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** Players that EMF must leave on the vanilla model. */
    private static boolean wholeBody(AbstractClientPlayer player) {
        return ArmFirstPerson.applies(player)
                || player.getVehicle() instanceof SurgerySeat;
    }

    /**
     * An arm counts as owned when the first-person hardware, a deployed arm implant or an open
     * extendo claims that side. Only owned arms have their poses held.
     */
    private static boolean owned(AbstractClientPlayer player, HumanoidArm side) {
        return ArmFirstPerson.ownsArm(player, side)
                || ArmControls.deployedOn(player, side)
                || ExtendoClient.opened(player, side);
    }

    private static void hold(Map<String, EMFModelPartVanilla> parts) {
        Object entity = EMFAnimationApi.getCurrentEntity();
        // Animations of non-players leave HELD untouched.
        if (!(entity instanceof AbstractClientPlayer player)) return;
        for (HumanoidArm side : HumanoidArm.values()) {
            EMFModelPartVanilla arm = parts.get(arm(side));
            // Poses are stored by arm ordinal. A side that is missing from the part map or is not
            // owned keeps its slot as it was.
            if (arm != null && owned(player, side)) HELD[side.ordinal()] = arm.storePose();
        }
    }

    private static void restore(Map<String, EMFModelPartVanilla> parts, boolean played) {
        Object entity = EMFAnimationApi.getCurrentEntity();
        if (!(entity instanceof AbstractClientPlayer player)) return;
        for (HumanoidArm side : HumanoidArm.values()) {
            PartPose baked = HELD[side.ordinal()];
            // Sides with nothing held are skipped. The slot is cleared before it is used, so a
            // pose cannot leak into a later animation.
            if (baked == null) continue;
            HELD[side.ordinal()] = null;
            EMFModelPartVanilla arm = parts.get(arm(side));
            // A completed animation gets the rebased pose. A forced, failed or first-person run
            // gets the held pose back unchanged.
            arm.loadPose(played ? onPackShoulder(player, side, arm, baked) : baked);
            EMFModelPartVanilla sleeve = parts.get(sleeve(side));
            // The sleeve copies the arm so the outer layer matches the restored pose.
            if (sleeve != null) sleeve.copyFrom(arm);
        }
    }

    /**
     * Rebases the held pose onto where the animation moved the arm, measuring its height from the
     * vanilla shoulder and keeping the held rotation.
     */
    private static PartPose onPackShoulder(AbstractClientPlayer player, HumanoidArm side, EMFModelPartVanilla arm,
            PartPose baked) {
        // The new position is the animated position plus the held offset from rest; x and z
        // subtract the part's initial pose, and y subtracts the fixed shoulder height. For
        // example, when standing with an animated y of 3.5 and a held y of 2.0, the result is 3.5
        // + 2.0 - 2.0 = 3.5. A held x of 6 with an initial x of 5 and an animated x of 5 gives 6.
        // The rotation is the held one.
        PartPose pack = arm.storePose();
        PartPose home = arm.getInitialPose();
        float shoulderY = player.isCrouching() && !GorillaAnimation.rendering(player, side)
                ? CROUCHED_ARM_Y : ARM_Y;
        return PartPose.offsetAndRotation(
                pack.x + baked.x - home.x, pack.y + baked.y - shoulderY, pack.z + baked.z - home.z,
                baked.xRot, baked.yRot, baked.zRot);
    }

    /**
     * Keys into EMF's vanilla part map. Any side other than LEFT maps to the right-side part.
     */
    private static String arm(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? "left_arm" : "right_arm";
    }

    private static String sleeve(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? "left_sleeve" : "right_sleeve";
    }
}
