/*
 * Runs after the Scorched beam handler has applied beam damage, and passes the hit location on to
 * whichever shot is current.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.ribs.scguns.common.Gun;

/**
 * Reports where a Scorched beam dealt its damage to the current shot.
 */
@Pseudo
@Mixin(targets = "top.ribs.scguns.common.BeamWeaponHandler", remap = false)
public abstract class ScorchedBeamMixin {

    @Inject(method = "handleBeamDamage", at = @At("TAIL"))
    private static void chrome$beam(ServerPlayer player, HitResult hit, Gun gun, double damage, CallbackInfo ci) {
        // Misses are skipped, so only block or entity hits pass their location to impactCurrent.
        if (hit.getType() != HitResult.Type.MISS) GunCyberware.impactCurrent(hit.getLocation());
    }
}
