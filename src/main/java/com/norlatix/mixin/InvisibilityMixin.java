/*
 * The result of Entity.isInvisible is combined by OR with an optical-camouflage check that applies
 * only to players.
 */
package com.norlatix.mixin;

import com.norlatix.cyberware.ImplantEffects;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Reports a camouflaged player as invisible.
@Mixin(Entity.class)
public abstract class InvisibilityMixin {
    @ModifyReturnValue(method = "isInvisible", at = @At("RETURN"))
    private boolean chrome$opticalCamo(boolean original) {
        // Because && binds tighter than ||, the camouflage test runs only for players who are not
        // already invisible by vanilla rules.
        return original
                || ((Object) this) instanceof Player player
                && ImplantEffects.camouflaged(player);
    }
}
