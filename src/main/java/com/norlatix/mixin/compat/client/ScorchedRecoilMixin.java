/*
 * Scales the recoil and kick modifiers from scguns' GunModifierHelper by the player's cyberware
 * recoil factor. Stack-only overloads are scaled for the local player, but only for the exact
 * stack object held in the main hand or offhand. Player-aware overloads are scaled for the player
 * they are given. A thread-local flag marks a running player-aware call, so any stack-only
 * overload it reaches returns its original value and the factor is applied once.
 */
package com.norlatix.mixin.compat.client;

import com.norlatix.compat.guns.GunCyberware;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

@Pseudo
@Mixin(targets = "top.ribs.scguns.util.GunModifierHelper", remap = false)
public abstract class ScorchedRecoilMixin {

    // set while the player-aware overload runs, so the stack-only overload it calls isn't scaled twice
    @Unique
    private static final ThreadLocal<Boolean> chrome$nested = ThreadLocal.withInitial(() -> false);

    /**
     * These overloads receive no player, so they are scaled for the client's local player.
     */
    @WrapMethod(method = {
            "getRecoilModifier(Lnet/minecraft/world/item/ItemStack;)F",
            "getKickReduction(Lnet/minecraft/world/item/ItemStack;)F",
    })
    private static float chrome$recoil(ItemStack stack, Operation<Float> original) {
        float vanilla = original.call(stack);
        LocalPlayer player = Minecraft.getInstance().player;
        // Nothing is scaled when there is no player, or when the call comes from inside a
        // player-aware overload that applies the factor itself.
        if (player == null || chrome$nested.get()) {
            return vanilla;
        }

        Inventory inv = player.getInventory();
        // Reference comparison: a copy of the held stack, even an identical one, is left unscaled.
        if (inv.getSelected() != stack && inv.offhand.getFirst() != stack) {
            return vanilla;
        }
        // Scales the distance from 1 rather than the modifier itself; vanilla 0.8 with a factor of
        // 0.5 gives 1 - 0.2 * 0.5 = 0.9, and a factor of 1 leaves the value unchanged.
        return 1f - (1f - vanilla) * (float) GunCyberware.recoil(player);
    }

    @WrapMethod(method = {
            "getRecoilModifier(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)F",
            "getKickReduction(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)F",
    })
    private static float chrome$playerRecoil(Player player, ItemStack stack, Operation<Float> original) {
        // The previous flag is saved so that re-entrant calls on the same thread apply the factor
        // only at the outermost level.
        boolean nested = chrome$nested.get();
        chrome$nested.set(true);
        try {
            float vanilla = original.call(player, stack);
            return nested ? vanilla : 1f - (1f - vanilla) * (float) GunCyberware.recoil(player);
        } finally {
            // If an outer call is still running, the flag stays set; the outermost call removes
            // the entry so the thread reads the initial false again.
            if (nested) {
                chrome$nested.set(true);
            } else {
                chrome$nested.remove();
            }
        }
    }
}
