/*
 * Two hooks into FoodData.tick work together. A method wrapper runs the whole tick with exhaustion
 * zeroed while ZetatechBerserk is active, and an argument modifier passes the natural-regeneration
 * heal amount through ImplantEffects before Player.heal receives it. Outside berserk, the wrapper
 * calls the tick unchanged.
 */
package com.norlatix.mixin;

import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.ZetatechBerserk;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/// Holds back pending exhaustion during the food tick while berserk is active, restoring it afterwards.
@Mixin(FoodData.class)
public abstract class FoodMixin {
    @WrapMethod(method = "tick")
    private void chrome$berserkHunger(Player player, Operation<Void> original) {
        if (!ZetatechBerserk.active(player)) {
            original.call(player);
            return;
        }
        FoodData food = (FoodData) (Object) this;
        // The pending exhaustion is stashed and zeroed so the tick has nothing to turn into
        // saturation or food loss.
        float pending = food.getExhaustionLevel();
        food.setExhaustion(0.0F);
        try {
            original.call(player);
        } finally {
            food.setExhaustion(pending);
        }
    }

    /// Reroutes vanilla regeneration's heal through the implant effects.
    @ModifyArg(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;heal(F)V"
            ),
            index = 0
    )
    private float chrome$naturalRegeneration(float amount, @Local(argsOnly = true) Player player) {
        // Only argument 0 of the heal call is replaced. The player comes from the tick's own
        // parameter through @Local with argsOnly.
        return ImplantEffects.naturalRegeneration(player, amount);
    }
}
