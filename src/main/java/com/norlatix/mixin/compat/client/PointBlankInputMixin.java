/*
 * HEAD hooks cancel Point Blank's fire and use button handlers whenever
 * CompatHands.gunButtonBlocked says so. The argument is true for fire and false for use. At the
 * start of each client tick, the trigger is forced off for any hand HardwareHands reports as
 * locked.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.client.compat.CompatHands;
import com.norlatix.cyberware.HardwareHands;
import com.vicmatskiv.pointblank.item.GunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gates Point Blank's fire and use buttons while hardware blocks them, and releases the
 * trigger of guns in locked hands.
 */
@Pseudo
@Mixin(targets = "com.vicmatskiv.pointblank.client.ClientEventHandler", remap = false)
public abstract class PointBlankInputMixin {

    @Inject(method = "leftMouseDown", at = @At("HEAD"), cancellable = true)
    private void chrome$attack(CallbackInfo ci) {
        if (CompatHands.gunButtonBlocked(true)) ci.cancel();
    }

    @Inject(method = "rightMouseButtonDown()V", at = @At("HEAD"), cancellable = true)
    private void chrome$use(CallbackInfo ci) {
        if (CompatHands.gunButtonBlocked(false)) ci.cancel();
    }

    // Each tick, pull the trigger off for a gun in a locked hand.
    @Shadow
    private native boolean setTriggerOff(LocalPlayer player, GunItem.OperableGunContext context);

    /**
     * Runs before the tick body, so a locked hand's trigger is already off when Point Blank
     * processes the tick.
     */
    @Inject(method = "onClientTick", at = @At("HEAD"))
    private void chrome$held(CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // The hands are checked independently, so both triggers can be switched off in the same
        // tick.
        if (HardwareHands.locked(player, InteractionHand.MAIN_HAND)) {
            // The context passes straight from the resolver to setTriggerOff; the method does not
            // check whether a gun is actually held.
            setTriggerOff(player, GunItem.resolveMainHandGunContext(player));
        }
        if (HardwareHands.locked(player, InteractionHand.OFF_HAND)) {
            setTriggerOff(player, GunItem.resolveOffhandGunContext(player));
        }
    }
}
