/*
 * Widens the Simulated hold-interaction range check. Both overloads of inInteractionRange, one
 * taking a Minecraft Position and one a JOML vector, return true when either the original check or
 * TakeControl.reaches passes for the point.
 */
package com.norlatix.mixin.compat;

import com.norlatix.netrunning.TakeControl;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.core.Position;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Simulated's hold range check also passes when TakeControl lets the player reach the point;
 * the ordinary range check is left as it is.
 */
@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.util.hold_interaction.BlockHoldInteraction")
public abstract class HoldRangeMixin {

    /**
     * require = 0 lets the mixin load even when this overload is absent.
     */
    @ModifyReturnValue(method = "inInteractionRange(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/core/Position;D)Z",
            at = @At("RETURN"), require = 0)
    private static boolean chrome$controlledHold(boolean original, Player player, Position at, double range) {
        // Short-circuits, so TakeControl is consulted only when the original check fails; it can
        // turn a fail into a pass but never a pass into a fail.
        return original || TakeControl.reaches(player, at.x(), at.y(), at.z());
    }

    /**
     * Same widening for the vector overload, reading the point from the Vector3dc components.
     */
    @ModifyReturnValue(method = "inInteractionRange(Lnet/minecraft/world/entity/player/Player;Lorg/joml/Vector3dc;D)Z",
            at = @At("RETURN"), require = 0)
    private static boolean chrome$controlledHoldVector(boolean original, Player player, Vector3dc at, double range) {
        return original || TakeControl.reaches(player, at.x(), at.y(), at.z());
    }
}
