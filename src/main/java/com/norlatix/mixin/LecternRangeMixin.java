/*
 * The static range check of Create's lectern controller is widened. A true original answer stands,
 * and a false one becomes true when TakeControl reaches the lectern's position for that player.
 */
package com.norlatix.mixin;

import com.norlatix.netrunning.TakeControl;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.simibubi.create.content.redstone.link.controller.LecternControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Keeps a lectern controller in range for a player who reaches it through take control.
@Mixin(LecternControllerBlockEntity.class)
public abstract class LecternRangeMixin {
    @ModifyReturnValue(method = "playerInRange", at = @At("RETURN"))
    private static boolean chrome$controlledLectern(boolean original, Player player, Level level, BlockPos pos) {
        // TakeControl receives only the player and the lectern's block position.
        return original || TakeControl.reaches(player, pos);
    }
}
