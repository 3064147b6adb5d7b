/*
 * The player's attack method is wrapped. ImplantCriticals first opens a hand-weapon scope for the
 * target, and GorillaCombat.vanillaAttack then receives a runnable that performs the original
 * attack.
 */
package com.norlatix.mixin;

import com.norlatix.cyberware.GorillaCombat;
import com.norlatix.cyberware.ImplantCriticals;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

/// Routes a player's attack through the gorilla combat handling, inside a hand critical-hit scope.
@Mixin(Player.class)
public abstract class GorillaPunchMixin {
    @WrapMethod(method = "attack")
    private void chrome$punch(Entity target, Operation<Void> original) {
        Player player = (Player) (Object) this;
        // Try-with-resources closes the critical-hit scope when vanillaAttack returns or throws.
        // Whether and when the original attack runs is decided by GorillaCombat.
        try (var ignored = ImplantCriticals.hit(player, target, ImplantCriticals.Weapon.HAND)) {
            GorillaCombat.vanillaAttack(player, target, () -> original.call(target));
        }
    }
}
