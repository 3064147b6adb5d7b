/*
 * Invoker interface: casting an NTGL projectile to it lets other code call that projectile's
 * updateHeading.
 */
package com.norlatix.mixin.compat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the NTGL projectile's updateHeading. */
@Pseudo
@Mixin(targets = "com.nukateam.ntgl.common.foundation.entity.ProjectileEntity", remap = false)
public interface GunsmithingProjectileAccessor {

    @Invoker("updateHeading")
    void chrome$updateHeading();
}
