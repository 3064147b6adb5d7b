/*
 * Replaces the heldItem field read in Create's Mechanical Arm renderer with an empty stack
 * whenever SurgeryCarry.drawnOnPatient reports that arm. This way the claw draws nothing while the
 * item is shown on the patient.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.surgery.SurgeryCarry;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** The Mechanical Arm leaves out of its claw the item that is drawn on the patient instead. */
@Mixin(targets = "com.simibubi.create.content.kinetics.mechanicalArm.ArmRenderer", remap = false)
public abstract class SurgeryArmRendererMixin {
    @ModifyExpressionValue(method = "renderSafe", at = @At(value = "FIELD", target = "Lcom/simibubi/create/content/kinetics/mechanicalArm/ArmBlockEntity;heldItem:Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack chrome$drawnOnPatient(ItemStack held, @Local(argsOnly = true) ArmBlockEntity arm) {
        // Only the field value this render reads is changed; the arm block entity's own heldItem
        // is left as it is.
        return SurgeryCarry.drawnOnPatient(arm) ? ItemStack.EMPTY : held;
    }
}
