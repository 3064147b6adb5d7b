package com.norlatix.mixin;

import com.norlatix.netrunning.TakeControl;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Lets a player interact with a block reached through take control, whatever the distance.
@Mixin(Player.class)
public abstract class PlayerReachMixin {
    @ModifyReturnValue(method = "canInteractWithBlock", at = @At("RETURN"))
    private boolean chrome$controlledDevice(boolean original, BlockPos pos, double slack) {
        // A block reached through take control passes whatever the slack. TakeControl is asked
        // only when the normal reach test fails.
        return original || TakeControl.reaches((Player) (Object) this, pos);
    }
}
