/*
 * Mixin-generated getters give other code read access to a Mechanical Arm block entity's held
 * item, its four animated joint angles, and its input and output interaction point lists. With
 * remap = false, the field names are used exactly as written in Create's class.
 */
package com.norlatix.mixin;

import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;

import java.util.List;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Opens up the Mechanical Arm's private state.
@Mixin(value = ArmBlockEntity.class, remap = false)
public interface ArmBlockEntityAccessor {
    /**
     * Each getter returns the field's own object, so a change made through a returned list or
     * LerpedFloat acts on the arm itself.
     */
    @Accessor("heldItem")
    ItemStack chrome$heldItem();

    @Accessor("baseAngle")
    LerpedFloat chrome$baseAngle();

    @Accessor("lowerArmAngle")
    LerpedFloat chrome$lowerArmAngle();

    @Accessor("upperArmAngle")
    LerpedFloat chrome$upperArmAngle();

    @Accessor("headAngle")
    LerpedFloat chrome$headAngle();

    @Accessor("inputs")
    List<ArmInteractionPoint> chrome$inputs();

    @Accessor("outputs")
    List<ArmInteractionPoint> chrome$outputs();
}
