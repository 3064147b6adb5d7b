/*
 * After Point Blank's gun recoil animation seeds its amplitude for a shot, that amplitude is
 * multiplied by the shooter's cyberware recoil factor.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.compat.guns.GunCyberware;
import com.vicmatskiv.pointblank.client.GunClientState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scales the amplitude that Point Blank's gun recoil animation seeds in
 * {@code onStartFiring} by the shooter's cyberware recoil factor.
 */
@Pseudo
@Mixin(targets = "com.vicmatskiv.pointblank.client.controller.GunRecoilAnimationController", remap = false)
public abstract class PointBlankGunRecoilMixin {

    @Shadow private double initialAmplitudeAdj;

    /**
     * Injecting at TAIL scales the value onStartFiring has already set, rather than a value it
     * would overwrite.
     */
    @Inject(method = "onStartFiring", at = @At("TAIL"))
    private void chrome$recoil(LivingEntity shooter, GunClientState gunState, ItemStack itemStack,
                               CallbackInfo ci) {
        if (shooter instanceof Player p) {
            // For example, a factor of 0.5 turns an amplitude of 2.0 into 1.0. Shooters that are
            // not players are left unscaled.
            initialAmplitudeAdj *= GunCyberware.recoil(p);
        }
    }
}
