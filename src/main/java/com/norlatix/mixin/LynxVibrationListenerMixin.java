/*
 * Two head injections on the vibration listener check the game event's source entity against
 * LynxPaws.silences. On the handleGameEvent path, the event is reported as not handled by
 * returning false. The forceScheduleVibration path is cancelled, so a forced vibration from a
 * silenced entity is not scheduled either. Events from any other source pass through both methods
 * untouched.
 */
package com.norlatix.mixin;

import com.norlatix.cyberware.LynxPaws;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Keeps vibration listeners from picking up game events caused by an entity silenced by Lynx Paws.
@Mixin(VibrationSystem.Listener.class)
public abstract class LynxVibrationListenerMixin {
    @Inject(
            method = "handleGameEvent",
            at = @At("HEAD"),
            cancellable = true
    )
    private void chrome$quietVibration(
            ServerLevel level,
            Holder<GameEvent> event,
            GameEvent.Context context,
            Vec3 eventPos,
            CallbackInfoReturnable<Boolean> ci
    ) {
        // The source entity can be absent for events without a cause, and LynxPaws decides what
        // happens in that case.
        if (LynxPaws.silences(context.sourceEntity())) {
            // Setting a return value also cancels the call, so none of the listener's own checks
            // run.
            ci.setReturnValue(false);
        }
    }

    @Inject(
            method = "forceScheduleVibration",
            at = @At("HEAD"),
            cancellable = true
    )
    private void chrome$quietContact(
            ServerLevel level,
            Holder<GameEvent> event,
            GameEvent.Context context,
            Vec3 eventPos,
            CallbackInfo ci
    ) {
        // This path returns nothing, so cancelling is the only way to drop the vibration before
        // anything is scheduled.
        if (LynxPaws.silences(context.sourceEntity())) {
            ci.cancel();
        }
    }
}
