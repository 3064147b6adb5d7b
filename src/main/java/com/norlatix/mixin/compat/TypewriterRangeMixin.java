/*
 * Widens the linked typewriter's range check. The original result is kept, and TakeControl.reaches
 * is consulted only when the original result is false.
 */
package com.norlatix.mixin.compat;

import com.norlatix.netrunning.TakeControl;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Also counts a linked typewriter as in range when the player reaches it
 * through TakeControl.
 */
@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterBlockEntity")
public abstract class TypewriterRangeMixin {

    /**
     * require = 0 lets the game load even when no playerInRange method matches; in that case this
     * hook does nothing.
     */
    @ModifyReturnValue(method = "playerInRange", at = @At("RETURN"), require = 0)
    private static boolean chrome$controlledTypewriter(boolean original, Player player, Level level, BlockPos pos) {
        return original || TakeControl.reaches(player, pos);
    }
}
