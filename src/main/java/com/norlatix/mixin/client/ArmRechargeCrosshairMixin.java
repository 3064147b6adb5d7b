/*
 * Changes the value that renderCrosshair reads from OptionInstance.get so that the attack
 * indicator option reads as OFF while ArmRechargeHud.replacesVanilla is true for the local player.
 * Every other option read passes through unchanged.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.cyberware.ArmRechargeHud;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Vanilla's attack indicator gives way to the arm recharge meters while they stand in for it. */
@Mixin(targets = "net.minecraft.client.gui.Gui")
public abstract class ArmRechargeCrosshairMixin {
    @WrapOperation(method = "renderCrosshair", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/OptionInstance;get()Ljava/lang/Object;"))
    private Object chrome$attackIndicator(OptionInstance<?> option, Operation<Object> original) {
        Minecraft mc = Minecraft.getInstance();
        // The check on which option it is matters because the same get() call is wrapped for every
        // option that renderCrosshair reads. Returning OFF makes vanilla draw no cooldown
        // indicator.
        return option == mc.options.attackIndicator() && ArmRechargeHud.replacesVanilla(mc.player) ? AttackIndicatorStatus.OFF : original.call(option);
    }
}
