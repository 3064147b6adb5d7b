/*
 * At the end of Camera.setup, a first-person camera on a dilated entity is moved to the entity's
 * sampled render position plus its eye offset. Detached cameras and undilated entities keep
 * vanilla's position.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanClient;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** In first person, move a dilated entity's camera to its sampled render position plus the eye offset. */
@Mixin(Camera.class)
public abstract class SandevistanCameraMixin {

    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    @Inject(method = "setup", at = @At("TAIL"))
    private void chrome$logicalCamera(BlockGetter level, Entity entity, boolean detached, boolean mirrored,
                                      float partialTick, CallbackInfo ci) {
        if (detached || !SandevistanClient.isDilated(entity)) return;

        float delta = SandevistanClient.tickDelta(entity, partialTick);
        Vec3 sampled = SandevistanClient.renderSample(entity, partialTick).position();
        // The eye offset is eye position minus feet position, both taken at the dilated delta, so
        // it follows pose changes such as crouching at that moment. Adding it to the sampled
        // position gives the eye point.
        Vec3 eyeRelative = entity.getEyePosition(delta).subtract(entity.getPosition(delta));
        Vec3 eye = sampled.add(eyeRelative);
        setPosition(eye.x, eye.y, eye.z);
    }
}
