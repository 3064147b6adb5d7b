/*
 * Each projectile tick begins by reading the entity's netrunning flags. When the lowest bit is
 * set, the x and z velocity are zeroed before the rest of the tick moves the projectile.
 */
package com.norlatix.mixin;

import com.norlatix.netrunning.Netrunning;

import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// A locked projectile loses its horizontal velocity each tick and keeps its vertical velocity.
@Mixin(Projectile.class)
public abstract class NetrunningProjectileMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void chrome$lockProjectile(CallbackInfo ci) {
        Projectile projectile = (Projectile) (Object) this;

        // The flags are read on every tick. Once the bit is cleared, the projectile keeps whatever
        // velocity it then has, and horizontal speed removed earlier does not come back.
        if ((Netrunning.flags(projectile) & 1) != 0) {
            projectile.setDeltaMovement(0, projectile.getDeltaMovement().y, 0);
        }
    }
}
