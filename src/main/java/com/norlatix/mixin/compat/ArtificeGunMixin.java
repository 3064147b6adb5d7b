/*
 * Wraps three server-side methods of the Artifice gunplay manager. While a shot fires, a player
 * shooter's GunCyberware shot is the current one, and the previously current shot is put back
 * afterwards, so the shared current-shot state ends as it began. Starting a reload reports the
 * magazine count before the original runs. Finishing a reload reports the count after the original
 * has loaded rounds.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.irons_artifice.data.ReloadResult;
import io.redspace.irons_artifice.gun.ShotProfile;
import io.redspace.irons_artifice.item.MagazineContents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Artifice guns: each fired shot runs with the shooter's cyberware shot as the current one,
 * and reload start/finish are reported with the magazine's round count.
 */
@Pseudo
@Mixin(targets = "io.redspace.irons_artifice.item.GunplayManager", remap = false)
public abstract class ArtificeGunMixin {

    @WrapMethod(method = "fireShot")
    private static void chrome$shot(ServerLevel level, LivingEntity shooter, Vec3 origin, Vec3 direction,
            ShotProfile shot, Operation<Void> original) {
        // Saved so that whatever shot was current before this call, including none, comes back
        // when this shot ends.
        GunCyberware.Shot previous = GunCyberware.current();
        // A non-player shooter gets null, so no cyberware shot is current while its shot runs.
        GunCyberware.current(shooter instanceof Player player
                ? GunCyberware.fired(player, shot.itemStack()) : null);
        try {
            original.call(level, shooter, origin, direction, shot);
        } finally {
            // Sits in finally, so an exception from the original still restores the previous shot.
            GunCyberware.current(previous);
        }
    }

    @WrapMethod(method = "attemptStartReload")
    private static ReloadResult chrome$reloadStart(LivingEntity shooter, ItemStack gun,
            Operation<ReloadResult> original) {
        if (shooter instanceof Player player) {
            // Read before original.call, so the reported count is the magazine content at the
            // start of the reload.
            GunCyberware.reloadStarted(player, gun, MagazineContents.get(gun).count());
        }
        return original.call(shooter, gun);
    }

    @WrapMethod(method = "attemptFinishReload")
    private static ReloadResult chrome$reloadFinish(LivingEntity shooter, ItemStack gun, int rounds,
            Operation<ReloadResult> original) {
        // The original runs first, so the count read below already includes the rounds just
        // loaded.
        ReloadResult result = original.call(shooter, gun, rounds);
        if (shooter instanceof Player player) {
            GunCyberware.reloadFinished(player, gun, MagazineContents.get(gun).count());
        }
        return result;
    }
}
