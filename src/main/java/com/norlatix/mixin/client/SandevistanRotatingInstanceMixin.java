/*
 * Mirrors each rotating instance's setup, speed change and offset change into SandevistanKinetics,
 * so it holds the block entity, speed and offset that drive every instance. None of the handlers
 * change the instance itself; they only report values.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanKinetics;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatingInstance;

import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RotatingInstance.class, remap = false)
public abstract class SandevistanRotatingInstanceMixin {
    /**
     * The full descriptor selects this exact setup overload. Injecting at RETURN means setup has
     * already stored its values, so the rotationOffset read below is the one setup just set.
     */
    @Inject(
            method = "setup(Lcom/simibubi/create/content/kinetics/base/KineticBlockEntity;Lnet/minecraft/core/Direction$Axis;F)Lcom/simibubi/create/content/kinetics/base/RotatingInstance;",
            at = @At("RETURN"))
    private void chrome$bind(
            KineticBlockEntity be,
            Direction.Axis axis,
            float speed,
            CallbackInfoReturnable<RotatingInstance> callback) {
        // Casting through Object is needed because the mixin class is not a RotatingInstance at
        // compile time.
        RotatingInstance instance = (RotatingInstance) (Object) this;
        SandevistanKinetics.bind(instance, be, speed, instance.rotationOffset);
    }

    /**
     * Runs at HEAD, before the instance stores the new speed, so the argument is the only place
     * the new value is available.
     */
    @Inject(method = "setRotationalSpeed", at = @At("HEAD"))
    private void chrome$speed(float speed, CallbackInfoReturnable<RotatingInstance> callback) {
        SandevistanKinetics.speed((RotatingInstance) (Object) this, speed);
    }

    /**
     * Like the speed hook, this passes the incoming offset before the instance records it.
     */
    @Inject(method = "setRotationOffset", at = @At("HEAD"))
    private void chrome$offset(float offset, CallbackInfoReturnable<RotatingInstance> callback) {
        SandevistanKinetics.offset((RotatingInstance) (Object) this, offset);
    }
}
