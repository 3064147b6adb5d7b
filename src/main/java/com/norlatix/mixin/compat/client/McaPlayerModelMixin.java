/*
 * Two injections bracket MCA's setupAnim, and both use require = 0, so a missing target method
 * does not fail the mixin. At HEAD every listed part is reset to its rest pose, so values written
 * by the previous frame's animation pass do not carry over. At RETURN, if PlayerAnim is active for
 * the player, each bone is seeded from the vanilla part and applied back through the manager.
 * During the first-person pass for the camera entity, only the arms the configuration allows stay
 * visible.
 */
package com.norlatix.mixin.compat.client;

import com.zigythebird.playeranim.accessors.IAnimatedPlayer;
import com.zigythebird.playeranim.accessors.IMutableModel;
import com.zigythebird.playeranim.animation.PlayerAnimManager;
import com.zigythebird.playeranim.util.RenderUtil;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MCA's extended player model: reset every part to its rest pose before
 * {@code setupAnim}, then apply the PlayerAnim animation to the parts on return, as the
 * player model does.
 */
@Pseudo
@Mixin(targets = "net.conczin.mca.client.model.PlayerEntityExtendedModel", remap = false)
public abstract class McaPlayerModelMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("HEAD"), require = 0)
    private void chrome$restPose(LivingEntity entity, float swing, float amount,
                                 float age, float yaw, float pitch, CallbackInfo ci) {
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        // The list covers all twelve parts, including the hat, jacket, sleeve and pants overlays.
        for (ModelPart part : List.of(model.head, model.hat, model.body, model.jacket,
                model.rightArm, model.rightSleeve, model.leftArm, model.leftSleeve,
                model.rightLeg, model.rightPants, model.leftLeg, model.leftPants)) {
            part.resetPose();
        }
    }

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("RETURN"), require = 0)
    private void chrome$playerAnimation(LivingEntity entity, float swing, float amount,
                                        float age, float yaw, float pitch, CallbackInfo ci) {
        // Non-player entities skip the animation step, but they still received the rest-pose reset
        // at HEAD.
        if (!(entity instanceof AbstractClientPlayer player)) return;

        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        IAnimatedPlayer animated = (IAnimatedPlayer) player;
        PlayerAnimManager manager = animated.playerAnimLib$getAnimManager();

        // Animation needs both a non-null processor and an active manager. When either fails, the
        // model's animation is set to null.
        boolean animating = animated.playerAnimLib$getAnimProcessor() != null && manager.isActive();
        ((IMutableModel) model).playerAnimLib$setAnimation(animating ? manager : null);
        if (animating) {
            // Each call pairs a base part with its overlay and the PlayerAnim bone name. The torso
            // bone drives body and jacket.
            chrome$animate(manager, model.head, model.hat, "head");
            chrome$animate(manager, model.rightArm, model.rightSleeve, "right_arm");
            chrome$animate(manager, model.leftArm, model.leftSleeve, "left_arm");
            chrome$animate(manager, model.rightLeg, model.rightPants, "right_leg");
            chrome$animate(manager, model.leftLeg, model.leftPants, "left_leg");
            chrome$animate(manager, model.body, model.jacket, "torso");
        }

        // Visibility is changed only in the first-person pass and only for the camera entity, so
        // other players and third-person views keep every part visible.
        if (!FirstPersonMode.isFirstPersonPass() || player != Minecraft.getInstance().getCameraEntity()) return;

        FirstPersonConfiguration config = manager.getFirstPersonConfiguration();
        // Everything is hidden first and then only the arms and sleeves are re-enabled from the
        // configuration. Head, body and legs are therefore never drawn in this pass.
        model.setAllVisible(false);
        model.rightArm.visible = model.rightSleeve.visible = config.isShowRightArm();
        model.leftArm.visible = model.leftSleeve.visible = config.isShowLeftArm();
    }

    /**
     * Builds a new bone with the given name and copies the vanilla part's current transform into
     * it. The manager then updates both the part and its wear layer from that bone.
     */
    @Unique
    private static void chrome$animate(PlayerAnimManager manager, ModelPart part, ModelPart wear, String bone) {
        PlayerAnimBone pose = new PlayerAnimBone(bone);
        RenderUtil.copyVanillaPart(part, pose);
        manager.updatePart(part, wear, pose);
    }
}
