/*
 * Multiplies the spread that Scorched returns from getModifiedSpread by the shooter's cyberware
 * spread factor, applied after Scorched's own modifiers.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Scales the spread Scorched computes by the shooter's cyberware spread
 * factor.
 */
@Pseudo
@Mixin(targets = "top.ribs.scguns.util.GunModifierHelper", remap = false)
public abstract class ScorchedSpreadMixin {

    @Inject(method = "getModifiedSpread(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;F)F",
            at = @At("RETURN"), cancellable = true)
    private static void chrome$spread(Player player, ItemStack weapon, float spread, CallbackInfoReturnable<Float> cir) {
        // The double factor is narrowed to float. A computed spread of 4.0 with a factor of 0.5
        // returns 2.0, and a factor of 1 leaves it unchanged.
        cir.setReturnValue(cir.getReturnValueF() * (float) GunCyberware.spread(player));
    }
}
