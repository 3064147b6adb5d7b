package com.norlatix.mixin.compat;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mrcrayfish.guns.util.GunItemData;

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

/**
 * Crayfish reloads add ammo step by step. A reload that began on an empty magazine reports
 * each server-side increase as a reload from zero to the rounds loaded so far.
 */
@Pseudo
@Mixin(targets = "com.mrcrayfish.guns.common.ReloadTracker", remap = false)
public abstract class CrayfishReloadMixin {

    /**
     * Key in the gun's data tag that holds the loaded round count.
     */
    @Unique private static final String AMMO = "AmmoCount";

    @Shadow @Final private ItemStack stack;

    @Unique private boolean chrome$empty;
    @Unique private int chrome$loaded;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void chrome$start(Player player, CallbackInfo ci) {
        // Only a reload that starts from an empty magazine is tracked.
        chrome$empty = chrome$ammo() == 0;
    }

    @WrapMethod(method = "increaseAmmo")
    private void chrome$reload(Player player, Operation<Void> original) {
        // The counts before and after the call measure what this single step added.
        int before = chrome$ammo();
        original.call(player);
        int after = chrome$ammo();
        // Client calls, reloads not started empty, and steps that added nothing or lowered the
        // count report nothing.
        if (player.level().isClientSide() || !chrome$empty || after <= before) return;
        // Running total since the reload began: steps of 1, 1 and 2 report 0 to 1, 0 to 2, then 0
        // to 4.
        chrome$loaded += after - before;
        // Each step is reported as a complete reload from an empty magazine to the total.
        GunCyberware.reloadStarted(player, stack, 0);
        GunCyberware.reloadFinished(player, stack, chrome$loaded);
    }

    @Unique
    private int chrome$ammo() {
        return GunItemData.getTag(stack).getInt(AMMO);
    }
}
