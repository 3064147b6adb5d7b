/*
 * Holds block, entity, item-use and swing packets per player on the server and replays them in
 * order. The five queue methods append to a per-player deque capped at MAX_ACTIONS. tick drops
 * entries for players who are gone or dead, leaves entries alone while Sandevistan.shouldAdvance
 * is false, then redispatches every stored packet through the saved listener with REPLAYING set,
 * so handlers can tell a replay from a new packet.
 */
package com.norlatix.sandevistan;

import com.norlatix.Norlatix;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Stores a slowed player's network actions on the server and replays them
 * once the player's clock advances.
 */
public final class SandevistanPacketQueue {
    /** Per-player limit; beyond it the oldest queued action is discarded. */
    private static final int MAX_ACTIONS = 64;

    /**
     * Keyed by player UUID; each entry keeps the listener it was first queued through.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * Thread-local, so only the thread doing the replay sees the flag raised.
     */
    private static final ThreadLocal<Boolean> REPLAYING = ThreadLocal.withInitial(() -> false);

    private SandevistanPacketQueue() {
    }

    /** True only while the clock is deliberately redispatching a stored action. */
    public static boolean isReplaying() {
        return REPLAYING.get();
    }

    public static void queueBlockAction(ServerGamePacketListenerImpl handler, ServerboundPlayerActionPacket packet) {
        queue(handler, packet);
    }

    public static void queueEntityAction(ServerGamePacketListenerImpl handler, ServerboundInteractPacket packet) {
        queue(handler, packet);
    }

    public static void queueBlockUse(ServerGamePacketListenerImpl handler, ServerboundUseItemOnPacket packet) {
        queue(handler, packet);
    }

    public static void queueItemUse(ServerGamePacketListenerImpl handler, ServerboundUseItemPacket packet) {
        queue(handler, packet);
    }

    public static void queueSwing(ServerGamePacketListenerImpl handler, ServerboundSwingPacket packet) {
        queue(handler, packet);
    }

    private static void queue(ServerGamePacketListenerImpl handler, Packet<?> packet) {
        var pending = PENDING.computeIfAbsent(handler.player.getUUID(), ignored -> new Pending(handler));
        // Dropping the oldest before adding keeps the deque at most MAX_ACTIONS long, so the 65th
        // action evicts the first.
        if (pending.actions.size() >= MAX_ACTIONS) {
            pending.actions.removeFirst();
            Norlatix.LOGGER.debug(
                    "Discarded oldest queued action for slowed player {} after reaching {} actions.",
                    handler.player.getUUID(), MAX_ACTIONS);
        }
        pending.actions.addLast(packet);
    }

    public static void tick(MinecraftServer server) {
        var iterator = PENDING.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            var pending = entry.getValue();
            // An entry is dropped without replay when the player list holds a different player
            // object for the UUID, or none, or the player is dead.
            if (server.getPlayerList().getPlayer(entry.getKey()) != pending.handler.player ||
                    !pending.handler.player.isAlive()) {
                iterator.remove();
                continue;
            }
            // Entries wait untouched until the player's clock allows a step.
            if (!Sandevistan.shouldAdvance(pending.handler.player)) continue;
            if (pending.actions.isEmpty()) {
                iterator.remove();
                continue;
            }

            // finally lowers the flag even if a handler throws, so later packets are not taken for
            // replays.
            REPLAYING.set(true);
            try {
                // All stored actions replay in arrival order within one advance, then the entry is
                // removed.
                while (!pending.actions.isEmpty()) {
                    dispatch(pending.handler, pending.actions.removeFirst());
                }
            } finally {
                REPLAYING.set(false);
            }
            iterator.remove();
        }
    }

    /**
     * Only the five queued packet types match; any other packet falls through with no handler
     * call.
     */
    private static void dispatch(ServerGamePacketListenerImpl handler, Packet<?> packet) {
        if (packet instanceof ServerboundPlayerActionPacket action) {
            handler.handlePlayerAction(action);
        } else if (packet instanceof ServerboundInteractPacket entity) {
            handler.handleInteract(entity);
        } else if (packet instanceof ServerboundUseItemOnPacket block) {
            handler.handleUseItemOn(block);
        } else if (packet instanceof ServerboundUseItemPacket item) {
            handler.handleUseItem(item);
        } else if (packet instanceof ServerboundSwingPacket swing) {
            handler.handleAnimate(swing);
        }
    }

    public static void clearAll() {
        PENDING.clear();
    }

    /**
     * Drops one player's pending actions without replaying them.
     */
    public static void clear(UUID playerId) {
        PENDING.remove(playerId);
    }

    private static final class Pending {
        private final ServerGamePacketListenerImpl handler;
        private final ArrayDeque<Packet<?>> actions = new ArrayDeque<>();

        private Pending(ServerGamePacketListenerImpl handler) {
            this.handler = handler;
        }
    }
}
