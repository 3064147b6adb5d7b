package com.norlatix.mixin;

import com.norlatix.body.BodyFunctions;
import com.norlatix.body.BodyGeometry;
import com.norlatix.body.LimbAttachments;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Applies the body's geometry and limbs to a player.
@Mixin(LivingEntity.class)
public abstract class LivingEntityBodyMixin {
    /// Replaces a player's dimensions with the body's, once the player has ticked.
    @ModifyReturnValue(method = "getDimensions", at = @At("RETURN"))
    private EntityDimensions chrome$bodyDimensions(EntityDimensions original, Pose pose) {
        // Before the first tick, including during construction, the vanilla dimensions are kept.
        if (((Object) this) instanceof Player player && player.tickCount > 0) {
            return BodyGeometry.dimensions(player, original);
        }
        return original;
    }

    /// Cancels the jump of a body that cannot jump with its current limbs.
    @Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true)
    private void chrome$noLeglessJump(CallbackInfo ci) {
        // Applies to players only. GorillaBleedingMixin also cancels this method, and either one
        // stops the jump.
        if (((Object) this) instanceof Player player
                && !BodyFunctions.canJump(LimbAttachments.get(player))) {
            ci.cancel();
        }
    }
}
