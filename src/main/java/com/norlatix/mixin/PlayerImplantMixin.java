/*
 * Player hooks route exhaustion and step sounds through implant code. Every causeFoodExhaustion
 * amount passes through ImplantEffects.allExhaustion, and the amount attack passes in goes through
 * attackExhaustion first. A flag set around playStepSound lets playSound zero the volume while
 * Lynx Paws are active.
 */
package com.norlatix.mixin;

import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Routes player body events through the equipped-implant effects.
@Mixin(Player.class)
public abstract class PlayerImplantMixin {
    /**
     * This flag is true only between the head and the return of playStepSound, so it marks sounds
     * played from inside a step.
     */
    @Unique
    private boolean chrome$stepSound;

    /// Every exhaustion the player causes is filtered through the implant effects.
    @ModifyVariable(
            method = "causeFoodExhaustion",
            at = @At("HEAD"),
            argsOnly = true
    )
    private float chrome$universalExhaustion(float exhaustion) {
        // The order matters for an attack. Its amount first goes through attackExhaustion, and
        // that result arrives here as this method's argument, where allExhaustion is applied on
        // top.
        return ImplantEffects.allExhaustion((Player) (Object) this, exhaustion);
    }

    /// Attack-specific additions are folded into the exhaustion argument.
    @ModifyArg(
            method = "attack",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;causeFoodExhaustion(F)V"
            ),
            index = 0
    )
    private float chrome$attackExhaustion(float exhaustion) {
        return ImplantEffects.attackExhaustion((Player) (Object) this, exhaustion);
    }

    @Inject(method = "playStepSound", at = @At("HEAD"))
    private void chrome$beginStep(BlockPos pos, BlockState state, CallbackInfo ci) {
        // The flag is set at the head so that any playSound call made during the step sees it.
        this.chrome$stepSound = true;
    }

    @Inject(method = "playStepSound", at = @At("RETURN"))
    private void chrome$endStep(BlockPos pos, BlockState state, CallbackInfo ci) {
        // The flag is cleared on return so that sounds played outside a step keep their volume.
        this.chrome$stepSound = false;
    }

    /// Mutes sounds played during a step while Lynx Paws are active.
    @ModifyVariable(
            method = "playSound(Lnet/minecraft/sounds/SoundEvent;FF)V",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true
    )
    private float chrome$quietSteps(float volume) {
        // Ordinal 0 selects the first float parameter, the volume, not the pitch. The volume
        // becomes zero only when the step flag is set and the Lynx Paws implant is active.
        return this.chrome$stepSound && Implant.LYNX_PAWS.active((Player) (Object) this) ? 0.0F : volume;
    }
}
