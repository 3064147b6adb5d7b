package com.norlatix.mixin;

import com.norlatix.netrunning.Netrunning;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.level.GameRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** While a silent death is active, reports the death-message rule as off so the vanilla
 *  death-message broadcast is withheld; every other rule is left untouched. */
@Mixin(GameRules.class)
public abstract class SilentDeathMixin {
    @ModifyReturnValue(method = "getBoolean",
            at = @At("RETURN"))
    private boolean chrome$silentDeath(boolean original,
            @Local(argsOnly = true) GameRules.Key<GameRules.BooleanValue> rule) {
        // This can only turn true into false, never false into true. The key is compared by
        // identity, and only the death-message rule is affected, only while silentDeath() is true.
        return original && (rule != GameRules.RULE_SHOWDEATHMESSAGES || !Netrunning.silentDeath());
    }
}
