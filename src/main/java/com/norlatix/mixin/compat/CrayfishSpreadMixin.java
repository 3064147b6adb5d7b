/*
 * Hooks the getModifiedSpread result inside getDirection, so cyberware changes the projectile's
 * scatter before the direction is built from it.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** The modified spread used in ProjectileEntity.getDirection is scaled by the shooting player's cyberware. */
@Pseudo
@Mixin(targets = "com.mrcrayfish.guns.entity.ProjectileEntity", remap = false)
public abstract class CrayfishSpreadMixin {

    @ModifyExpressionValue(method = "getDirection", at = @At(value = "INVOKE",
            target = "Lcom/mrcrayfish/guns/util/GunModifierHelper;getModifiedSpread(Lnet/minecraft/world/item/ItemStack;F)F"))
    private float chrome$spread(float spread, @Local(argsOnly = true) LivingEntity shooter) {
        // A non-player shooter keeps the spread unchanged. For a player, a multiplier of 0.5 turns
        // a spread of 4.0 into 2.0.
        return shooter instanceof Player p ? spread * (float) GunCyberware.spread(p) : spread;
    }
}
