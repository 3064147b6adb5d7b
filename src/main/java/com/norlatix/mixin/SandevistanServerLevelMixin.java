/*
 * Cancels ServerLevel's per-entity and per-chunk ticks at their start whenever Sandevistan says
 * that entity or chunk should not advance on this tick. Skipped ticks do nothing at all for that
 * entity or chunk.
 */
package com.norlatix.mixin;

import com.norlatix.sandevistan.Sandevistan;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Skips the server ticks of entities and chunks inside a time field on the ticks its clock holds still.
@Mixin(ServerLevel.class)
public abstract class SandevistanServerLevelMixin {
    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void chrome$logicalEntityTick(Entity entity, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole tick for this non-passenger entity on this server
        // tick.
        if (!Sandevistan.shouldAdvance(entity)) {
            ci.cancel();
        }
    }

    @Inject(method = "tickChunk", at = @At("HEAD"), cancellable = true)
    private void chrome$logicalChunkTick(LevelChunk chunk, int randomTickSpeed, CallbackInfo ci) {
        ChunkPos pos = chunk.getPos();
        // The chunk is identified to Sandevistan by its packed x,z key, and cancelling skips the
        // whole chunk tick, including its random ticks.
        if (!Sandevistan.shouldAdvanceChunk((ServerLevel) (Object) this, ChunkPos.asLong(pos.x, pos.z))) {
            ci.cancel();
        }
    }
}
