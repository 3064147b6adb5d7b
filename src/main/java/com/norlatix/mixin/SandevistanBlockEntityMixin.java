/*
 * Puts the BlockEntityTicker.tick call inside the chunk's bound block-entity ticker under a
 * condition from TimeDilation.advance for the level and position. When that returns false, only
 * the ticker call is skipped on that tick, and the rest of the wrapper's tick still runs.
 */
package com.norlatix.mixin;

import com.norlatix.sandevistan.TimeDilation;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Runs a block entity's ticker only on the ticks its position's clock advances.
@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public abstract class SandevistanBlockEntityMixin {
    @WrapWithCondition(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/entity/BlockEntityTicker;tick(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/entity/BlockEntity;)V"))
    private boolean chrome$logicalBlockEntityTick(BlockEntityTicker<?> ticker, Level level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        // The ticker's arguments are not used; only the level and position decide.
        return TimeDilation.advance(level, pos);
    }
}
