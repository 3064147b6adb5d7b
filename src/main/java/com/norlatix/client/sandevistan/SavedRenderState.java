/*
 * Captures an entity's render-related state and later writes it back onto an entity. The saved
 * state covers position, previous-tick positions, yaw, pitch and tick count. For a living entity
 * it also covers body and head rotation, pose, movement flags, walk-animation values, lean and
 * swing progress, and item use. capture reads all of these at once. restore writes the same values
 * back in a fixed order. Living fields are reached by casting the entity and its walk animation to
 * mixin accessor interfaces.
 */
package com.norlatix.client.sandevistan;

import com.norlatix.mixin.client.LimbAnimatorAccessor;
import com.norlatix.mixin.client.LivingEntityAfterimageAccessor;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

/**
 * The render-relevant state of an entity, captured so it can be put back after the entity has been
 * posed for something else.
 */
public record SavedRenderState(
    Vec3 position,
    double xo, double yo, double zo,
    double xOld, double yOld, double zOld,
    float yRotO, float yaw,
    float xRotO, float pitch,
    int tickCount,
    LivingRestoreState livingState) {

    public static SavedRenderState capture(Entity entity) {
        return new SavedRenderState(
            entity.position(),
            entity.xo, entity.yo, entity.zo,
            entity.xOld, entity.yOld, entity.zOld,
            entity.yRotO, entity.getYRot(),
            entity.xRotO, entity.getXRot(),
            entity.tickCount,
            entity instanceof LivingEntity living ? LivingRestoreState.capture(living) : null);
    }

    public void restore(Entity entity) {
        // setPos runs before the old-position fields are assigned, so those fields end with the
        // captured values whatever setPos itself updates.
        entity.setPos(position.x, position.y, position.z);
        entity.xo = xo;
        entity.yo = yo;
        entity.zo = zo;
        entity.xOld = xOld;
        entity.yOld = yOld;
        entity.zOld = zOld;
        entity.yRotO = yRotO;
        entity.setYRot(yaw);
        entity.xRotO = xRotO;
        entity.setXRot(pitch);
        // tickCount goes back too, so anything timed by it resumes from the captured tick rather
        // than the current one.
        entity.tickCount = tickCount;

        // livingState is null when a non-living entity was captured. When either side is not
        // living, only the base fields above are restored.
        if (livingState != null && entity instanceof LivingEntity living) {
            livingState.restore(living);
        }
    }

    /**
     * State only a LivingEntity has, kept apart so non-living entities carry none of it.
     */
    record LivingRestoreState(
        float yBodyRotO,
        float yBodyRot,
        float yHeadRotO,
        float yHeadRot,
        Pose pose,
        boolean sneaking,
        boolean sprinting,
        boolean swimming,
        float previousLimbSpeed,
        float limbSpeed,
        float limbPosition,
        float previousLeaningPitch,
        float swimAmount,
        float previousHandSwingProgress,
        float attackAnim,
        boolean swinging,
        boolean usingItem,
        InteractionHand activeHand,
        int useItemRemaining) {

        static LivingRestoreState capture(LivingEntity living) {
            // Both casts need the accessor mixins applied to the walk animation and the entity;
            // without them the casts throw ClassCastException.
            LimbAnimatorAccessor limb = (LimbAnimatorAccessor) living.walkAnimation;
            LivingEntityAfterimageAccessor afterimage = (LivingEntityAfterimageAccessor) living;
            return new LivingRestoreState(
                living.yBodyRotO,
                living.yBodyRot,
                living.yHeadRotO,
                living.yHeadRot,
                living.getPose(),
                living.isShiftKeyDown(),
                living.isSprinting(),
                living.isSwimming(),
                limb.chrome$getPreviousSpeed(),
                limb.chrome$speed(),
                limb.chrome$getPosition(),
                afterimage.chrome$getPreviousLeaningPitch(),
                afterimage.chrome$getSwimAmount(),
                afterimage.chrome$getPreviousHandSwingProgress(),
                afterimage.chrome$getAttackAnim(),
                afterimage.chrome$isHandSwinging(),
                living.isUsingItem(),
                living.getUsedItemHand(),
                living.getUseItemRemainingTicks());
        }

        void restore(LivingEntity living) {
            living.yBodyRotO = yBodyRotO;
            living.yBodyRot = yBodyRot;
            living.yHeadRotO = yHeadRotO;
            living.yHeadRot = yHeadRot;
            // Pose and the sneak, sprint and swim flags go through their setters rather than
            // direct field writes.
            living.setPose(pose);
            living.setShiftKeyDown(sneaking);
            living.setSprinting(sprinting);
            living.setSwimming(swimming);

            LimbAnimatorAccessor limb = (LimbAnimatorAccessor) living.walkAnimation;
            limb.chrome$setPreviousSpeed(previousLimbSpeed);
            limb.chrome$setSpeed(limbSpeed);
            limb.chrome$setPos(limbPosition);

            LivingEntityAfterimageAccessor afterimage = (LivingEntityAfterimageAccessor) living;
            afterimage.chrome$setPreviousLeaningPitch(previousLeaningPitch);
            afterimage.chrome$setLeaningPitch(swimAmount);
            afterimage.chrome$setPreviousHandSwingProgress(previousHandSwingProgress);
            afterimage.chrome$setHandSwingProgress(attackAnim);
            afterimage.chrome$setHandSwinging(swinging);

            // startUsingItem begins a fresh use with the captured hand and its own duration. The
            // remaining ticks are therefore written after it, so they replace that fresh count. A
            // snapshot taken while not using an item stops any current use.
            if (usingItem) {
                living.startUsingItem(activeHand);
                afterimage.chrome$setItemUseTimeLeft(useItemRemaining);
            } else {
                living.stopUsingItem();
            }
        }
    }
}
