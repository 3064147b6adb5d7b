/*
 * Mixin accessor interface with getter and setter pairs for six private LivingEntity fields: the
 * swinging flag, current and previous attack animation, current and previous swim amount, and the
 * remaining item-use ticks. Callers cast a LivingEntity to this interface, and Mixin supplies the
 * method bodies.
 */
package com.norlatix.mixin.client;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to LivingEntity's private swing, swim and item-use fields, used to freeze an afterimage's pose. */
@Mixin(LivingEntity.class)
public interface LivingEntityAfterimageAccessor {
    @Accessor("swinging")
    boolean chrome$isHandSwinging();

    @Accessor("swinging")
    void chrome$setHandSwinging(boolean swinging);

    @Accessor("attackAnim")
    float chrome$getAttackAnim();

    /**
     * The getter and setter in a pair can have different names but still target the same field:
     * chrome$setHandSwingProgress writes attackAnim, and chrome$setLeaningPitch writes swimAmount.
     */
    @Accessor("attackAnim")
    void chrome$setHandSwingProgress(float progress);

    @Accessor("oAttackAnim")
    float chrome$getPreviousHandSwingProgress();

    @Accessor("oAttackAnim")
    void chrome$setPreviousHandSwingProgress(float progress);

    @Accessor("swimAmount")
    float chrome$getSwimAmount();

    @Accessor("swimAmount")
    void chrome$setLeaningPitch(float leaningPitch);

    @Accessor("swimAmountO")
    float chrome$getPreviousLeaningPitch();

    @Accessor("swimAmountO")
    void chrome$setPreviousLeaningPitch(float previousLeaningPitch);

    @Accessor("useItemRemaining")
    int chrome$getUseItemRemainingTicks();

    @Accessor("useItemRemaining")
    void chrome$setItemUseTimeLeft(int ticks);
}
