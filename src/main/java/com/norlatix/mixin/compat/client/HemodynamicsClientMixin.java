package com.norlatix.mixin.compat.client;

import com.norlatix.client.sandevistan.SandevistanClient;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holds Hemodynamics' client-side blood effects in step with the Sandevistan clock: their
 * ticks are skipped while time should not advance at the player's position, and their
 * renders use the local tick delta.
 */
@Pseudo
@Mixin(targets = {
        "breenihilation.hemodynamics.client.blood.BloodDroplets",
        "breenihilation.hemodynamics.client.blood.BloodStreams",
        "breenihilation.hemodynamics.client.blood.BloodWaterClouds",
        "breenihilation.hemodynamics.client.world.BloodStainClient"}, remap = false)
public abstract class HemodynamicsClientMixin {

    // With require = 0, any listed class lacking this method is skipped instead of failing to
    // load. Cancelling at HEAD skips the whole tick, so the effects freeze while time is held at
    // the player's position.
    @Inject(method = "tick(Lnet/minecraft/client/Minecraft;)V", at = @At("HEAD"),
            cancellable = true, require = 0)
    private static void chrome$holdBlood(CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player, the ticks run as normal.
        if (player != null && !SandevistanClient.shouldAdvanceAt(player.getX(), player.getZ())) {
            ci.cancel();
        }
    }

    /** Replaces the render tick delta with the one at the player's position. */
    @ModifyExpressionValue(method = {"renderTimed", "renderPuffs", "renderSlicks", "renderStructures"},
            at = @At(value = "INVOKE",
                    target = "Lbreenihilation/hemodynamics/client/event/WorldRenderContext;tickDelta()F"),
            require = 0)
    private static float chrome$bloodDelta(float delta) {
        // With no player, the original delta is kept. Otherwise the delta is taken at the player's
        // x and z.
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? delta
                : SandevistanClient.tickDeltaAt(player.getX(), player.getZ(), delta);
    }
}
