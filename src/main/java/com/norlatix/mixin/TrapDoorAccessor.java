/*
 * Exposes TrapDoorBlock's getType and toggle so other code can call them on a trapdoor block cast
 * to this interface.
 */
package com.norlatix.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(TrapDoorBlock.class)
public interface TrapDoorAccessor {
    /**
     * Returns the trapdoor's block set type.
     */
    @Invoker("getType")
    BlockSetType chrome$type();

    /**
     * Calls the trapdoor's own toggle with the given state, level, position and player.
     */
    @Invoker("toggle")
    void chrome$toggle(BlockState state, Level level, BlockPos pos, Player player);
}
