/*
 * Renders dilated entities in a sampled state. renderEntity is wrapped so the entity's position,
 * rotation, pose and animation fields are overwritten with SandevistanClient's render sample,
 * drawn with a dilated tick delta, and then put back. The two unique fields carry this state from
 * the wrapper to the argument modifier inside the same call. The same class also captures scene
 * depth just before entities are gathered, and tells SandevistanRigEffects about every changed
 * block.
 */
package com.norlatix.mixin.client;

import com.norlatix.client.sandevistan.SandevistanClient;
import com.norlatix.client.sandevistan.SandevistanEffects;
import com.norlatix.client.sandevistan.SandevistanRigEffects;
import com.norlatix.client.sandevistan.SavedRenderState;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class SandevistanWorldRendererMixin {
    /**
     * Non-null only while a dilated entity is being rendered. The ModifyArg below also uses it as
     * the flag for swapping the tick delta.
     */
    @Unique
    private SavedRenderState chrome$renderRestoreState;

    /**
     * Meaningful only while the restore state is non-null.
     */
    @Unique
    private float chrome$spatialTickDelta;

    /**
     * Fires right before renderLevel asks for the entities to render, so scene depth is captured
     * before any entity is drawn.
     */
    @Inject(
            method = "renderLevel",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ClientLevel;entitiesForRendering()Ljava/lang/Iterable;"))
    private void chrome$sceneDepth(CallbackInfo callback) {
        SandevistanEffects.captureSceneDepth();
    }

    /**
     * Every block change passes its position on, whatever the old or new state.
     */
    @Inject(method = "blockChanged", at = @At("HEAD"))
    private void chrome$rigBlockChanged(BlockGetter level, BlockPos pos, BlockState previous, BlockState state, int flags, CallbackInfo callback) {
        SandevistanRigEffects.invalidate(pos);
    }

    /**
     * Replaces renderEntity with a wrapper that calls the original through original.call. Any
     * other wrappers on this method chain through that call.
     */
    @WrapMethod(method = "renderEntity")
    private void chrome$renderWithLogicalState(
            Entity entity,
            double cameraX,
            double cameraY,
            double cameraZ,
            float tickDelta,
            PoseStack matrices,
            MultiBufferSource consumers,
            Operation<Void> original) {
        // Saved outer values let a renderEntity call made during another one leave the outer
        // call's state intact; the finally block puts them back.
        SavedRenderState previous = chrome$renderRestoreState;
        float previousDelta = chrome$spatialTickDelta;
        SavedRenderState restore = null;
        try {
            // Cleared before the dilation check, so a non-dilated entity rendered inside a dilated
            // one does not inherit its delta.
            chrome$renderRestoreState = null;
            if (SandevistanClient.isDilated(entity)) {
                // Captured before the sample is applied, so restoring returns the entity's real
                // logical state rather than the sampled one.
                restore = SavedRenderState.capture(entity);
                chrome$renderRestoreState = restore;
                chrome$spatialTickDelta = SandevistanClient.tickDelta(entity, tickDelta);
                chrome$applySample(entity, SandevistanClient.renderSample(entity, tickDelta));
            }
            // The vanilla tickDelta is still passed here. Only the argument to the dispatcher's
            // render is swapped, by the ModifyArg below.
            original.call(entity, cameraX, cameraY, cameraZ, tickDelta, matrices, consumers);
        } finally {
            // Done in finally, so an exception during rendering still leaves the entity in its
            // real state. For non-dilated entities, restore stays null and nothing is touched.
            if (restore != null) {
                restore.restore(entity);
            }
            chrome$renderRestoreState = previous;
            chrome$spatialTickDelta = previousDelta;
        }
    }

    /**
     * Argument index 5 is the float partial-tick parameter of EntityRenderDispatcher.render.
     */
    @ModifyArg(
            method = "renderEntity",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/EntityRenderDispatcher;render(Lnet/minecraft/world/entity/Entity;DDDFFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"),
            index = 5)
    private float chrome$useDilatedTickDelta(float vanillaTickDelta) {
        return chrome$renderRestoreState == null ? vanillaTickDelta : chrome$spatialTickDelta;
    }

    /**
     * Every old/current pair gets the same value, so any interpolation the renderer does between
     * them gives the sampled value, whatever tick delta it uses.
     */
    @Unique
    private static void chrome$applySample(
            Entity entity,
            SandevistanClient.RenderSample sample) {
        Vec3 position = sample.position();
        entity.xOld = position.x;
        entity.yOld = position.y;
        entity.zOld = position.z;
        entity.xo = position.x;
        entity.yo = position.y;
        entity.zo = position.z;
        entity.setPos(position.x, position.y, position.z);
        entity.yRotO = sample.yaw();
        entity.setYRot(sample.yaw());
        entity.xRotO = sample.pitch();
        entity.setXRot(sample.pitch());
        // The animation age is floored to an integer tick count: 57.8 becomes 57.
        entity.tickCount = Mth.floor(sample.animationAge());

        // Non-living entities get only position, rotation and age; the body, limb and hand fields
        // below exist only on LivingEntity.
        if (!(entity instanceof LivingEntity living)) {
            return;
        }

        living.yBodyRotO = sample.yBodyRot();
        living.yBodyRot = sample.yBodyRot();
        living.yHeadRotO = sample.yHeadRot();
        living.yHeadRot = sample.yHeadRot();
        living.setPose(sample.pose());
        living.setShiftKeyDown(sample.sneaking());
        living.setSprinting(sample.sprinting());
        living.setSwimming(sample.swimming());

        // Walk-animation fields are written through an accessor so leg swing follows the sample.
        LimbAnimatorAccessor limb = (LimbAnimatorAccessor) living.walkAnimation;
        limb.chrome$setPreviousSpeed(sample.previousLimbSpeed());
        limb.chrome$setSpeed(sample.limbSpeed());
        limb.chrome$setPos(sample.limbPosition());

        LivingEntityAfterimageAccessor accessor =
                (LivingEntityAfterimageAccessor) living;
        accessor.chrome$setPreviousLeaningPitch(sample.previousLeaningPitch());
        accessor.chrome$setLeaningPitch(sample.swimAmount());
        accessor.chrome$setPreviousHandSwingProgress(
                sample.previousHandSwingProgress());
        accessor.chrome$setHandSwingProgress(sample.attackAnim());
        accessor.chrome$setHandSwinging(sample.swinging());

        // The remaining use time is set after startUsingItem, so the sampled value is what stays.
        // A sample without item use stops any use currently in progress.
        if (sample.usingItem()) {
            living.startUsingItem(sample.activeHand());
            accessor.chrome$setItemUseTimeLeft(sample.useItemRemaining());
        } else {
            living.stopUsingItem();
        }
    }
}
