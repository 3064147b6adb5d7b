/*
 * Wraps Create's AnimationTickHolder.getPartialTicks call inside ContraptionMatrices.setup. The
 * returned partial ticks are passed through SandevistanClient.tickDelta for the contraption, so
 * its matrices interpolate at its dilated rate.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanClient;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Retime the partial ticks Create uses for a contraption's matrices by the contraption's dilation. */
@Mixin(value = ContraptionMatrices.class, remap = false)
public abstract class SandevistanContraptionMatricesMixin {

    @WrapOperation(method = "setup",
            at = @At(value = "INVOKE",
                    target = "Lnet/createmod/catnip/animation/AnimationTickHolder;getPartialTicks()F"))
    private float chrome$partial(Operation<Float> original,
                                 @Local(argsOnly = true) AbstractContraptionEntity entity) {
        // original.call() still performs the wrapped call. The entity is setup's own
        // AbstractContraptionEntity argument, captured with @Local.
        return SandevistanClient.tickDelta(entity, original.call());
    }
}
