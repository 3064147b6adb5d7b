/*
 * Stops the scguns client compat code from drawing its own first-person arms when CompatHands
 * reports the player's arms as changed. It also stops that code from cancelling the fallback hand
 * in that case. Each wrapped method runs only when changedArms is false; otherwise the arm
 * renderers return false without running.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.client.compat.CompatHands;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.cache.object.GeoBone;

@Pseudo
@Mixin(targets = "top.ribs.scguns.client.compat.OptionalClientCompat", remap = false)
public abstract class ScorchedHandMixin {

    @WrapMethod(method = "renderCleanFirstPersonArm", remap = false)
    private static boolean chrome$ownArm(LocalPlayer player, HumanoidArm side, PoseStack poses, MultiBufferSource buffer, int light, Operation<Boolean> original) {
        // The && short-circuits: with changed arms the original is never called and false is
        // returned; otherwise its result passes through unchanged.
        return !CompatHands.changedArms(player) && original.call(player, side, poses, buffer, light);
    }

    @WrapMethod(method = "renderCleanAnimatedArm", remap = false)
    private static boolean chrome$ownAnimatedArm(LocalPlayer player, HumanoidArm side, PoseStack poses, MultiBufferSource buffer, ResourceLocation skin, GeoBone jeiBone, int packedLight, int packedOverlay, Operation<Boolean> original) {
        return !CompatHands.changedArms(player) && original.call(player, side, poses, buffer, skin, jeiBone, packedLight, packedOverlay);
    }

    /**
     * With changed arms the original never receives the callback, so it has no chance to cancel
     * it.
     */
    @WrapMethod(method = "cancelFallbackFirstPersonHandWhenGunHeld", remap = false)
    private static void chrome$keepHand(Player player, CallbackInfo callback, Operation<Void> original) {
        if (!CompatHands.changedArms(player)) original.call(player, callback);
    }
}
