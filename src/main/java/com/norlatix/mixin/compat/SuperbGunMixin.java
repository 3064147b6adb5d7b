/*
 * Hooks the Superb Warfare gun item to track shots. The shoot wrapper first refuses players whose
 * main hand can't fire. For a player whose gun can shoot, it then makes a new current shot and
 * rebuilds the shoot parameters with scaled spread before calling the original. The previous
 * current shot is restored in a finally block. The ray-hit hooks run at the end of the gun's hit
 * handlers and report impact points to that current shot.
 */
package com.norlatix.mixin.compat;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.world.phys.EntityResult;
import com.norlatix.compat.guns.GunCyberware;
import com.norlatix.compat.guns.SuperbIntegration;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tracks Superb Warfare shots: opens a shot when a gun fires and reports
 * where its rays hit entities and blocks.
 */
@Pseudo
@Mixin(targets = "com.atsuishio.superbwarfare.item.gun.GunItem", remap = false)
public abstract class SuperbGunMixin {

    @Inject(method = "onRayHitEntity", at = @At("TAIL"))
    private void chrome$rayEntity(Entity shooter, ServerLevel level, GunData data, EntityResult hit, Vec3 position, Vec3 direction, CallbackInfo ci) {
        GunCyberware.impactCurrent(hit.getHitPos());
    }

    @Inject(method = "onRayHitBlock", at = @At("TAIL"))
    private void chrome$rayBlock(Entity shooter, ServerLevel level, Entity target, GunData data, Vec3 direction, BlockHitResult hit, Vec3 position, CallbackInfo ci) {
        // Moves the impact point 0.02 blocks along the hit face's normal so it lies just outside
        // the block; on an UP face only y rises, by 0.02.
        GunCyberware.impactCurrent(position.add(hit.getDirection().getStepX() * 0.02, hit.getDirection().getStepY() * 0.02, hit.getDirection().getStepZ() * 0.02));
    }

    /**
     * Refuses the shot when the main hand can't fire. Otherwise, if the gun
     * can shoot, opens a shot and scales the spread before firing; the
     * previous shot is restored afterwards.
     */
    @WrapMethod(method = "shoot(Lcom/atsuishio/superbwarfare/data/gun/ShootParameters;)V")
    private void chrome$round(ShootParameters args, Operation<Void> original) {
        // Returning here skips the original shoot entirely, before the current shot is saved, so
        // there is nothing to restore.
        if (args.shooter instanceof Player p && !GunCyberware.canFire(p, InteractionHand.MAIN_HAND)) return;

        GunCyberware.Shot previous = GunCyberware.current();

        try {
            if (args.shooter instanceof Player p && args.data.canShoot(args.ammoSupplier)) {
                boolean chargedTech = SuperbIntegration.chargedTech(args.data);

                GunCyberware.current(GunCyberware.fired(p, args.data.stack(), chargedTech));
                // Every field is passed through unchanged except spread, which is multiplied by
                // the player's factor; a spread of 2.0 with a factor of 0.5 becomes 1.0.
                args = new ShootParameters(args.ammoSupplier, args.shooter, args.level, args.shootPosition,
                        args.shootDirection, args.data, args.spread * GunCyberware.spread(p),
                        args.zoom, args.targetEntityUUID, args.targetPos);
            }

            original.call(args);
        } finally {
            GunCyberware.current(previous);
        }
    }
}
