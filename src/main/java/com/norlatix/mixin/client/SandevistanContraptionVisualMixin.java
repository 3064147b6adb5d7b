/*
 * While the contraption's entity is dilated, this rebuilds the contraption visual's embedding
 * matrices from a position and tick fraction that SandevistanClient supplies, instead of from the
 * standard interpolation. Otherwise the original method runs unchanged.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.render.ContraptionVisual;

import dev.engine_room.flywheel.api.visualization.VisualEmbedding;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractEntityVisual;

import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ContraptionVisual.class, remap = false)
public abstract class SandevistanContraptionVisualMixin extends AbstractEntityVisual<AbstractContraptionEntity> {
    /**
     * Reused across frames, so every dilated call resets it to identity before translating;
     * without the reset, the translations would pile up from frame to frame.
     */
    @Shadow
    @Final
    private PoseStack contraptionMatrix;

    @Shadow
    @Final
    protected VisualEmbedding embedding;

    protected SandevistanContraptionVisualMixin(
            VisualizationContext context,
            AbstractContraptionEntity entity,
            float partialTick) {
        super(context, entity, partialTick);
    }

    /**
     * Runs at HEAD and cancels in the dilated case, so the original setEmbeddingMatrices body is
     * skipped and every matrix value must be produced here.
     */
    @Inject(method = "setEmbeddingMatrices", at = @At("HEAD"), cancellable = true)
    private void chrome$logicalTransform(float partialTick, CallbackInfo callback) {
        if (!SandevistanClient.isDilated(entity)) {
            return;
        }

        Vec3 position = SandevistanClient.renderPosition(entity, partialTick);
        // The translation is relative to the render origin. For example, a position x of 1000.5
        // with an origin x of 992 translates by 8.5.
        Vec3i origin = renderOrigin();
        contraptionMatrix.setIdentity();
        contraptionMatrix.translate(
                position.x - origin.getX(),
                position.y - origin.getY(),
                position.z - origin.getZ());
        // Local transforms take the dilated tick delta rather than partialTick, so the
        // contraption's own rotation follows the same slowed clock as its position.
        entity.applyLocalTransforms(
                contraptionMatrix,
                SandevistanClient.tickDelta(entity, partialTick));
        // Pushed to the embedding only after all transforms are applied, so Flywheel receives the
        // final pose and normal matrices.
        embedding.transforms(
                contraptionMatrix.last().pose(),
                contraptionMatrix.last().normal());
        callback.cancel();
    }
}
