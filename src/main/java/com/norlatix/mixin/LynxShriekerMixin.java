/*
 * A head injection cancels SculkShriekerBlockEntity.tryShriek whenever LynxPaws silences the
 * triggering player. Other players are unaffected.
 */
package com.norlatix.mixin;

import com.norlatix.cyberware.LynxPaws;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.SculkShriekerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Keeps a Sculk Shrieker from shrieking at a player silenced by Lynx Paws.
@Mixin(SculkShriekerBlockEntity.class)
public abstract class LynxShriekerMixin {
    @Inject(
            method = "tryShriek",
            at = @At("HEAD"),
            cancellable = true
    )
    private void chrome$quietShrieker(ServerLevel level, ServerPlayer player, CallbackInfo ci) {
        // Cancelling at the head skips the whole method, so nothing it would do for that player
        // takes place.
        if (LynxPaws.silences(player)) {
            ci.cancel();
        }
    }
}
