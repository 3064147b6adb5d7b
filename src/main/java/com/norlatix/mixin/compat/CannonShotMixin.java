/*
 * Passes both damage sources a Create Big Cannons projectile produces through GunAmmo.credited,
 * together with the projectile itself. Direct entity hits and indirect artillery fire are
 * therefore credited in the same way.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunAmmo;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** The cannon projectile's hit damage is credited through GunAmmo for this projectile. */
@Pseudo
@Mixin(targets = "rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile", remap = false)
public abstract class CannonShotMixin {

    /**
     * Replaces the value getEntityDamage returns inside onHitEntity, so the rest of the hit uses
     * the credited source.
     */
    @ModifyExpressionValue(method = "onHitEntity", at = @At(value = "INVOKE",
            target = "Lrbasamoyai/createbigcannons/munitions/AbstractCannonProjectile;"
                    + "getEntityDamage(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/damagesource/DamageSource;"))
    private DamageSource chrome$credit(DamageSource source) {
        // The double cast lets the mixin class refer to the target projectile instance it is
        // merged into.
        return GunAmmo.credited(source, (Entity) (Object) this);
    }

    /** The indirect artillery damage source is credited the same way. */
    @ModifyReturnValue(method = "indirectArtilleryFire", at = @At("RETURN"))
    private DamageSource chrome$creditExplosion(DamageSource source) {
        return GunAmmo.credited(source, (Entity) (Object) this);
    }
}
