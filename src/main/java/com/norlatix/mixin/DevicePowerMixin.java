package com.norlatix.mixin;

import com.norlatix.netrunning.DevicePower;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Makes a powered device give a full-strength redstone signal.
///
/// Both the weak and the direct signal report 15 when the neighbouring block the signal is read from is
/// powered; the weak signal also does so for a powered block that emits a signal itself.
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class DevicePowerMixin {
    @Inject(method = "getSignal", at = @At("HEAD"), cancellable = true)
    private void chrome$hackedSignal(
            BlockGetter level,
            BlockPos position,
            Direction direction,
            CallbackInfoReturnable<Integer> callback
    ) {
        // Checks the block one step from position against direction, not this block. When that
        // block is powered, this state reports 15 even if it emits nothing.
        if (DevicePower.powers(level, position.relative(direction.getOpposite()))) {
            callback.setReturnValue(15);
            return;
        }
        // A powered block counts here only if it emits a signal itself, so powering an ordinary
        // block does not make it a source.
        if (DevicePower.powers(level, position) && DevicePower.emits((BlockState) (Object) this)) {
            callback.setReturnValue(15);
        }
    }

    @Inject(method = "getDirectSignal", at = @At("HEAD"), cancellable = true)
    private void chrome$hackedDirectSignal(
            BlockGetter level,
            BlockPos position,
            Direction direction,
            CallbackInfoReturnable<Integer> callback
    ) {
        // The direct signal uses only the neighbour check and ignores whether this block is
        // powered.
        if (DevicePower.powers(level, position.relative(direction.getOpposite()))) {
            callback.setReturnValue(15);
        }
    }
}
