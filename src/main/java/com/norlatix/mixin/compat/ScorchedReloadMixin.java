/*
 * Adds per-tracker state to the Scorched reload tracker so it can report reloads that began on an
 * empty gun. The constructor records whether the tracked stack held zero ammo. Each of the three
 * wrapped loading methods measures ammo before and after the original call. When ammo rose on the
 * server for a tracker that started empty, the added amount is accumulated and reported with the
 * running total.
 */
package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.ribs.scguns.common.Gun;

/**
 * Reports Scorched reloads that started from an empty gun, with the total
 * ammo loaded so far.
 */
@Pseudo
@Mixin(targets = "top.ribs.scguns.common.ReloadTracker", remap = false)
public abstract class ScorchedReloadMixin {

    @Shadow @Final private ItemStack stack;

    /**
     * Set once at construction and never changed, so a tracker that started with ammo never
     * reports.
     */
    @Unique private boolean chrome$empty;
    /**
     * Running total across every load call of this tracker; loads of 2 and then 3 report 2, then
     * 5.
     */
    @Unique private int chrome$loaded;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void chrome$start(Player player, CallbackInfo ci) {
        chrome$empty = Gun.getAmmoCount(stack) == 0;
    }

    /**
     * Wraps all three loading methods and measures the ammo each one adds.
     */
    @WrapMethod(method = {"increaseMagAmmo", "reloadItem", "increaseAmmo"})
    private void chrome$reload(Player player, Operation<Void> original) {
        int before = Gun.getAmmoCount(stack);
        original.call(player);
        int after = Gun.getAmmoCount(stack);

        if (player.level().isClientSide() || !chrome$empty || after <= before) return;

        chrome$loaded += after - before;

        // Each qualifying load reports a start from 0, followed at once by a finish at the running
        // total.
        GunCyberware.reloadStarted(player, stack, 0);
        GunCyberware.reloadFinished(player, stack, chrome$loaded);
    }
}
