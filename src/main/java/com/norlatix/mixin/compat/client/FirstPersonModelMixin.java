/*
 * Two HEAD hooks into First Person Model's logic handler override its answers only while
 * CompatHands.hardwareFirstPerson() is true. Otherwise both methods run unchanged.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.client.compat.CompatHands;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While hardware is shown in first person, First Person Model does not draw the body in
 * first person and keeps the vanilla hands visible.
 */
@Pseudo
@Mixin(targets = "dev.tr7zw.firstperson.LogicHandler", remap = false)
public abstract class FirstPersonModelMixin {

    @Inject(method = "shouldApplyThirdPerson(Z)Z", at = @At("HEAD"), cancellable = true)
    private void chrome$hardwareBody(boolean hasFp, CallbackInfoReturnable<Boolean> cir) {
        // The override applies only when hasFp is false. With hasFp true, the original decision
        // still runs, even while hardware is shown.
        if (!hasFp && CompatHands.hardwareFirstPerson()) cir.setReturnValue(false);
    }

    @Inject(method = "showVanillaHands(Lnet/minecraft/world/item/ItemStack;"
            + "Lnet/minecraft/world/item/ItemStack;)Z", at = @At("HEAD"), cancellable = true)
    private void chrome$freeHands(ItemStack mainHand, ItemStack offHand,
                                  CallbackInfoReturnable<Boolean> cir) {
        // The held stacks are ignored, and hardware display alone forces true.
        if (CompatHands.hardwareFirstPerson()) cir.setReturnValue(true);
    }
}
