/*
 * After a TaCZ kinetic bullet finishes handling an entity or block hit, reports the hit location
 * together with the bullet and its owning player. Both hooks run only on the server, and only when
 * the bullet's owner is a player. The block hook also ignores MISS results.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.tacz.guns.util.TacHitResult;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports where a TaCZ bullet fired by a player hits an entity or a block.
 */
@Pseudo
@Mixin(targets = "com.tacz.guns.entity.EntityKineticBullet", remap = false)
public abstract class TaczBulletMixin {

    @Inject(method = "onHitEntity", at = @At("TAIL"))
    private void chrome$entityImpact(TacHitResult hit, Vec3 start, Vec3 end, CallbackInfo ci) {
        Projectile bullet = (Projectile) (Object) this;

        if (!bullet.level().isClientSide() && bullet.getOwner() instanceof Player p) {
            // Unlike the other gun hooks, this one reports through the bullet itself rather than
            // through a current shot.
            GunCyberware.impact(bullet, p, hit.getLocation());
        }
    }

    /**
     * For example, a hit on a block's east face at x = 5.0 is reported at x = 5.02.
     */
    @Inject(method = "onHitBlock", at = @At("TAIL"))
    private void chrome$blockImpact(BlockHitResult hit, Vec3 start, Vec3 end, CallbackInfo ci) {
        Projectile bullet = (Projectile) (Object) this;

        if (bullet.level().isClientSide() || hit.getType() == HitResult.Type.MISS || !(bullet.getOwner() instanceof Player p)) return;

        // nudge the point slightly out of the hit face so it isn't inside the block
        GunCyberware.impact(bullet, p, hit.getLocation().add(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).scale(0.02)));
    }
}
