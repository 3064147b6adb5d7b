/*
 * Cancels EntityRenderDispatcher.shouldRender at its head, forcing false for any entity
 * NetrunningClient reports as veiled. Vanilla's own visibility checks never run for that entity.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.netrunning.NetrunningClient;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Skip rendering entities that netrunning has veiled. */
@Mixin(EntityRenderDispatcher.class)
public abstract class MemoryWipeRenderMixin {

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void chrome$memoryWipe(Entity entity, Frustum frustum, double camX, double camY, double camZ, CallbackInfoReturnable<Boolean> cir) {
        if (NetrunningClient.veiled(entity)) {
            // Setting a return value on a cancellable callback ends the method; unveiled entities
            // fall through to the vanilla check.
            cir.setReturnValue(false);
        }
    }
}
