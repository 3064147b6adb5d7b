/*
 * While SandevistanRigEffects is capturing, this reports that no level supports Flywheel
 * visualization. Callers that check it therefore take their non-visualized rendering path for the
 * duration of the capture.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanRigEffects;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = VisualizationManager.class, remap = false)
public interface SandevistanVisualizationMixin {
    /**
     * The target is a static interface method, so the handler is private static. Outside a
     * capture, the original answer is returned.
     */
    @Inject(method = "supportsVisualization", at = @At("HEAD"), cancellable = true)
    private static void chrome$capture(LevelAccessor level, CallbackInfoReturnable<Boolean> callback) {
        if (SandevistanRigEffects.capturing()) {
            callback.setReturnValue(false);
        }
    }
}
