/*
 * Lets SandevistanKinetics supply the rotation angle for block entities it reports as affected,
 * and leaves all other kinetic block entities to Create's own angle computation.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanKinetics;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Short-circuits Create's shared getAngleForBe at HEAD so that block-entity
 * renderers use the dilated angle for affected block entities.
 */
@Mixin(value = KineticBlockEntityRenderer.class, remap = false)
public abstract class SandevistanKineticRendererMixin {
    /**
     * Setting a return value cancels the original, so affected block entities never reach Create's
     * speed-based angle math. The same position and axis are passed on, so the replacement angle
     * can match the original per-axis result.
     */
    @Inject(method = "getAngleForBe", at = @At("HEAD"), cancellable = true)
    private static void chrome$angle(
            KineticBlockEntity be,
            BlockPos pos,
            Direction.Axis axis,
            CallbackInfoReturnable<Float> callback) {
        if (SandevistanKinetics.affected(be)) {
            callback.setReturnValue(SandevistanKinetics.angle(be, pos, axis));
        }
    }
}
