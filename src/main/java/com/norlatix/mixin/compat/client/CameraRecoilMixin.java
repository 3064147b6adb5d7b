package com.norlatix.mixin.compat.client;

import com.norlatix.compat.guns.GunCyberware;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scales the camera recoil that the {@code RecoilHandler} of either supported gun mod
 * applies when a shot is fired, by the local player's cyberware recoil factor.
 */
@Pseudo
@Mixin(targets = {
        "com.mrcrayfish.guns.client.handler.RecoilHandler",
        "com.nukateam.ntgl.client.util.handler.RecoilHandler"}, remap = false)
public abstract class CameraRecoilMixin {

    @Shadow(remap = false)
    private float cameraRecoil;

    // Runs at TAIL so the factor scales the recoil this shot has just set. For example, 4.0 with a
    // factor of 0.5 becomes 2.0.
    @Inject(method = "onGunFire", at = @At("TAIL"), remap = false)
    private void chrome$recoil(CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player, the recoil stays as the handler set it.
        if (player == null) return;
        cameraRecoil *= (float) GunCyberware.recoil(player);
    }
}
