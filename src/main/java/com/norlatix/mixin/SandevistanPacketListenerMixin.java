/*
 * Defers a slowed player's incoming gameplay packets on the server. Block actions, entity
 * interactions, item uses on blocks, item uses and swings are handed to SandevistanPacketQueue,
 * and the vanilla handler is cancelled. Movement is kept in a field that holds only the newest
 * packet, and chrome$flushMovement later feeds it back through handleMovePlayer. A player counts
 * as slowed when Sandevistan.shouldAdvance is false for them, except while the queue is replaying,
 * so replayed packets go through the normal handlers.
 */
package com.norlatix.mixin;

import com.norlatix.sandevistan.Sandevistan;
import com.norlatix.sandevistan.SandevistanMovementAccess;
import com.norlatix.sandevistan.SandevistanPacketQueue;

import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Holds a slowed player's actions in the Sandevistan queue and their movement until their clock advances.
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class SandevistanPacketListenerMixin implements SandevistanMovementAccess {
    /**
     * Each injection goes just after this thread check, so the queuing code runs only once the
     * packet is handled on the server thread.
     */
    @Unique
    private static final String CHROME$ON_THREAD = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/server/level/ServerLevel;)V";

    @Shadow
    public ServerPlayer player;

    /**
     * The newest movement packet received while slowed, or null when none is waiting.
     */
    @Unique
    private ServerboundMovePlayerPacket chrome$movement;

    @Shadow
    public abstract void handleMovePlayer(ServerboundMovePlayerPacket packet);

    @Unique
    private boolean chrome$slowed() {
        // The isReplaying check lets packets the queue feeds back reach vanilla handling instead
        // of being queued again.
        return !SandevistanPacketQueue.isReplaying() && !Sandevistan.shouldAdvance(player);
    }

    @Inject(method = "handlePlayerAction", at = @At(value = "INVOKE", target = CHROME$ON_THREAD, shift = At.Shift.AFTER), cancellable = true)
    private void chrome$queueBlockAction(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        if (chrome$slowed()) {
            // The queue gets this listener with the packet so it can hand the packet back to it
            // later.
            SandevistanPacketQueue.queueBlockAction((ServerGamePacketListenerImpl) (Object) this, packet);
            ci.cancel();
        }
    }

    @Inject(method = "handleInteract", at = @At(value = "INVOKE", target = CHROME$ON_THREAD, shift = At.Shift.AFTER), cancellable = true)
    private void chrome$queueEntityAction(ServerboundInteractPacket packet, CallbackInfo ci) {
        if (chrome$slowed()) {
            SandevistanPacketQueue.queueEntityAction((ServerGamePacketListenerImpl) (Object) this, packet);
            ci.cancel();
        }
    }

    @Inject(method = "handleUseItemOn", at = @At(value = "INVOKE", target = CHROME$ON_THREAD, shift = At.Shift.AFTER), cancellable = true)
    private void chrome$queueBlockUse(ServerboundUseItemOnPacket packet, CallbackInfo ci) {
        if (chrome$slowed()) {
            SandevistanPacketQueue.queueBlockUse((ServerGamePacketListenerImpl) (Object) this, packet);
            ci.cancel();
        }
    }

    @Inject(method = "handleUseItem", at = @At(value = "INVOKE", target = CHROME$ON_THREAD, shift = At.Shift.AFTER), cancellable = true)
    private void chrome$queueItemUse(ServerboundUseItemPacket packet, CallbackInfo ci) {
        if (chrome$slowed()) {
            SandevistanPacketQueue.queueItemUse((ServerGamePacketListenerImpl) (Object) this, packet);
            ci.cancel();
        }
    }

    @Inject(method = "handleAnimate", at = @At(value = "INVOKE", target = CHROME$ON_THREAD, shift = At.Shift.AFTER), cancellable = true)
    private void chrome$queueSwing(ServerboundSwingPacket packet, CallbackInfo ci) {
        if (chrome$slowed()) {
            SandevistanPacketQueue.queueSwing((ServerGamePacketListenerImpl) (Object) this, packet);
            ci.cancel();
        }
    }

    /// Keeps only the newest movement while slowed; Sandevistan.pre flushes it on a tick the clock advances.
    @Inject(method = "handleMovePlayer", at = @At(value = "INVOKE", target = CHROME$ON_THREAD, shift = At.Shift.AFTER), cancellable = true)
    private void chrome$holdMovement(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        if (chrome$slowed()) {
            // Overwrites any earlier held packet, so only the latest position survives until the
            // flush.
            chrome$movement = packet;
            ci.cancel();
        }
    }

    @Override
    public void chrome$flushMovement() {
        ServerboundMovePlayerPacket held = chrome$movement;
        // Movement is checked again here, so a flush on a tick the player's clock holds still
        // keeps the packet waiting.
        if (held != null && Sandevistan.shouldAdvance(player)) {
            // The field is cleared before the call, so a packet held again during handleMovePlayer
            // is not lost.
            chrome$movement = null;
            handleMovePlayer(held);
        }
    }
}
