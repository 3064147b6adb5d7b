/*
 * Decides when the third-person player model replaces the first-person hands, then poses and
 * dresses that model. A player qualifies when the animation library's first-person pass is active,
 * the camera is on that player in a first-person camera type, and at least one of the mantis,
 * launcher, monowire or gorilla animations is rendering. pose aims each arm through its hardware's
 * first-person helper and hides the rest. renderHardware then draws every hardware layer on the
 * arms that ownsArm accepts, and pose's branches cover exactly that same set of sides, so the arms
 * left visible are the ones that get hardware.
 */
package com.norlatix.client.cyberware;

import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.client.extendo.ExtendoRenderer;
import com.norlatix.client.launcher.LauncherAnimation;
import com.norlatix.client.launcher.LauncherFirstPerson;
import com.norlatix.client.launcher.LauncherRenderer;
import com.norlatix.client.mantis.MantisAnimation;
import com.norlatix.client.mantis.MantisFirstPerson;
import com.norlatix.client.mantis.MantisRenderer;
import com.norlatix.client.monowire.MonowireAnimation;
import com.norlatix.client.monowire.MonowireClient;
import com.norlatix.client.monowire.MonowireFirstPerson;
import com.norlatix.client.monowire.MonowireWristRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zigythebird.playeranim.accessors.IAnimatedPlayer;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Quaternionf;

public final class ArmFirstPerson {

    /**
     * Adds the render-pass check to viewing, so this is false in any other pass even when the
     * camera and hardware conditions hold.
     */
    public static boolean applies(AbstractClientPlayer player) {
        return FirstPersonMode.isFirstPersonPass() && viewing(player);
    }

    /** First-person third-person-model viewing predicate. */
    public static boolean viewing(AbstractClientPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        // Requires the camera entity to be this exact player, so another player's model never
        // qualifies, even in first person.
        return mc.getCameraEntity() == player
                && mc.options.getCameraType().isFirstPerson()
                && hardwareRendering(player);
    }

    /** Whether any arm hardware is currently rendering for the player. */
    public static boolean hardwareRendering(AbstractClientPlayer player) {
        // True as soon as any of the four animations reports rendering for the player; the checks
        // run in this order.
        return MantisAnimation.rendering(player)
                || LauncherAnimation.rendering(player)
                || MonowireAnimation.rendering(player)
                || GorillaAnimation.rendering(player);
    }

    /** Places the camera rig through MonowireFirstPerson. */
    public static void place(PoseStack stack, Quaternionf cameraRotation, float scale, double projectionRatio) {
        MonowireFirstPerson.place(stack, cameraRotation, scale, projectionRatio);
    }

    /** The arms this class poses and draws. */
    public static boolean ownsArm(AbstractClientPlayer player, HumanoidArm side) {
        // The holdsOther test looks at the opposite side: an arm with no hardware of its own is
        // still owned while the monowire on the other side reports holding, matching the offhand
        // branch in pose.
        return MantisAnimation.rendering(player, side)
                || LauncherAnimation.rendering(player, side)
                || MonowireAnimation.rendering(player, side)
                || MonowireAnimation.holdsOther(player, side.getOpposite())
                || GorillaAnimation.rendering(player, side);
    }

    /** True once the first-person transition has fully completed. */
    public static boolean vanillaHandsCancelled(AbstractClientPlayer player) {
        // Exact equality with 1.0, so any value below it, such as 0.99 mid-transition, keeps
        // vanilla hands; a player that is not an IAnimatedPlayer always returns false.
        return player instanceof IAnimatedPlayer animated
                && animated.playerAnimLib$getAnimManager().getFirstPersonTransitionProgress() == 1.0F;
    }

    /** Poses each owned arm for the camera model and hides the rest. */
    public static void pose(PlayerModel<?> model, AbstractClientPlayer player) {
        // Runs once, before the loop and ahead of every per-arm pose.
        MonowireFirstPerson.prepareCameraModel(model);
        for (HumanoidArm side : HumanoidArm.values()) {
            ModelPart arm = side == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
            ModelPart sleeve = side == HumanoidArm.LEFT ? model.leftSleeve : model.rightSleeve;
            boolean left = side == HumanoidArm.LEFT;
            // Branch order sets priority when several hardwares report on one side: mantis, then
            // monowire, then the offhand hold, then launcher, then gorilla.
            if (MantisAnimation.rendering(player, side)) {
                // Blends by the draw weight at this frame's partial tick and uses the
                // side-specific transform, e.g. mantis_left_view for the left arm.
                MantisFirstPerson.cameraArm(arm, left,
                        MantisAnimation.drawWeight(player, side,
                                Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true)),
                        MantisAnimation.transform(player, "mantis_" + (left ? "left" : "right") + "_view"));
            } else if (MonowireAnimation.rendering(player, side)) {
                MonowireFirstPerson.cameraArm(arm, MonowireAnimation.view(player, side, "wire_view"));
            } else if (MonowireAnimation.holdsOther(player, side.getOpposite())) {
                // The pose is read from the opposite side's monowire under offhand_view, because
                // holdsOther was true for that side.
                MonowireFirstPerson.cameraArm(arm, MonowireAnimation.view(player, side.getOpposite(), "offhand_view"));
            } else if (LauncherAnimation.rendering(player, side)) {
                LauncherFirstPerson.cameraArm(arm, LauncherAnimation.view(player, side));
            } else if (GorillaAnimation.rendering(player, side)) {
                GorillaAnimation.cameraArm(player, side, arm);
            } else {
                // The arm and its sleeve are both hidden, and continue skips the sleeve copy
                // below.
                arm.visible = false;
                sleeve.visible = false;
                continue;
            }
            // The sleeve copies the finished arm pose so the outer skin layer lines up with it.
            sleeve.copyFrom(arm);
        }
    }

    /** Draws the hardware on every owned arm, then captures the wrist grips. */
    public static void renderHardware(AbstractClientPlayer player, HumanoidModel<?> model,
                                      PoseStack stack, MultiBufferSource buffers, int light) {
        for (HumanoidArm side : HumanoidArm.values()) {
            // This is the same ownership test that pose's branches follow, so hardware is drawn
            // only on arms that pose left visible.
            if (ownsArm(player, side)) {
                ModelPart arm = side == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
                // Every renderer below is called for each owned arm with the same arm part and
                // stack; whether any one of them draws depends on that renderer.
                MonowireClient.captureArm(player, side, arm, stack);
                CyberLimbRenderer.renderArm(player, side, arm, stack, buffers, light);
                MonowireWristRenderer.render(player, side, arm, stack, buffers, light, false);
                LauncherRenderer.render(player, side, arm, stack, buffers, light);
                MantisRenderer.render(player, side, arm, stack, buffers, light);
                // ExtendoRenderer also takes the sleeve part, which only PlayerModel has, so it is
                // skipped for a plain HumanoidModel.
                if (model instanceof PlayerModel<?> skin) {
                    ExtendoRenderer.render(player, side, arm,
                            side == HumanoidArm.LEFT ? skin.leftSleeve : skin.rightSleeve, stack, buffers, light);
                }
                GorillaArmRenderer.render(player, side, arm, stack, buffers, light);
            }
        }
        // Runs once after both sides whether or not any arm was owned, with the stack as the loop
        // left it.
        MonowireWristRenderer.captureGrips(player, model, stack);
    }
}
