/*
 * Gates the server player's tick on Sandevistan.shouldAdvance, cancelling the whole doTick when it
 * returns false.
 */
package com.norlatix.mixin;

import com.norlatix.sandevistan.Sandevistan;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class SandevistanServerPlayerMixin {
    @Inject(method = "doTick",
            at = @At("HEAD"),
            cancellable = true)
    private void chrome$logicalPlayerTick(CallbackInfo ci) {
        // Cancelling at HEAD skips all of doTick for this player on that tick.
        if (!Sandevistan.shouldAdvance((ServerPlayer) (Object) this)) {
            ci.cancel();
        }
    }
}
