/*
 * Calls the server-side gates that the Sandevistan mixins use, directly rather than through those
 * mixins. While a user's field is active, the entity gate, the chunk gate and TimeDilation.advance
 * all agree for a mob inside it. A mob far outside and the user themself advance on every tick. A
 * second test queues a slowed player's swing packets and checks that they replay through the
 * listener's handleAnimate once that player's clock advances, with the oldest dropped.
 */
package com.norlatix.sandevistan;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/** What the Sandevistan mixins gate on the server (the mixins are not applied here: their calls are). */
class SandevistanSlowingTest {

    /** The connection a mixed-in listener would replay through; records the replayed swings. */
    static final class Listener extends ServerGamePacketListenerImpl {
        /**
         * Swings are collected in replay order so they can be compared with the list that was
         * sent.
         */
        final List<ServerboundSwingPacket> replayed = new ArrayList<>();

        Listener(ServerPlayer player) {
            // The fresh Connection is never connected; it only satisfies the listener's
            // constructor.
            super(HOST.server, new Connection(), player);
        }

        @Override
        public void handleAnimate(ServerboundSwingPacket packet) {
            // A swing may only reach the handler while the queue reports that it is replaying.
            assertTrue(SandevistanPacketQueue.isReplaying());
            replayed.add(packet);
        }
    }

    static ServerPlayer activeUser(String name, double x) {
        ServerPlayer user = SandevistanTest.user(name, x, true);
        SandevistanTest.toggle(user);
        assertTrue(Sandevistan.isActive(user));
        return user;
    }

    static Mob mob(double x) {
        Mob mob = EntityType.SKELETON.create(HOST.level);
        mob.moveTo(x, 64, 0.5, 0, 0);
        HOST.level.addFreshEntity(mob);
        return mob;
    }

    /**
     * The chunk key is taken from the entity's block position, the form the chunk gate expects.
     */
    static long chunk(Entity entity) {
        return ChunkPos.asLong(entity.blockPosition());
    }

    @Test
    void fieldSkipsTheTicksOfAMobInsideButNotOutside() {
        ServerPlayer user = activeUser("SandySlower", 4760.5);
        // inside stands 5 blocks from the user, and outside stands 70 blocks away.
        Mob inside = mob(4765.5), outside = mob(4830.5);
        int advanced = 0;
        for (int i = 0; i < 20; i++) {
            HOST.tick(1);
            boolean step = Sandevistan.shouldAdvance(inside);
            advanced += step ? 1 : 0;
            assertEquals(step, Sandevistan.shouldAdvanceChunk(HOST.level, chunk(inside)));
            assertEquals(step, TimeDilation.advance(HOST.level, inside.blockPosition()));
            assertTrue(Sandevistan.shouldAdvance(outside));
            assertTrue(Sandevistan.shouldAdvanceChunk(HOST.level, chunk(outside)));
            assertTrue(Sandevistan.shouldAdvance(user));
        }
        // Twenty ticks at one tick in ten give exactly 2 advances.
        assertEquals(2, advanced); // 90 % slowdown: one tick in ten
        SandevistanTest.toggle(user);
        inside.discard();
        outside.discard();
    }

    @Test
    void slowedPlayersActionsReplayWhenTheirClockAdvancesKeepingTheNewest() {
        ServerPlayer user = activeUser("SandyQueuer", 4930.5);
        ServerPlayer slowed = HOST.login("SandySlowed");
        slowed.moveTo(4933.5, 64, 0.5, 0, 0);
        // Ticks until the slowed player's clock holds, so that the swings below are queued instead
        // of handled.
        for (int i = 0; i < 10 && Sandevistan.shouldAdvance(slowed); i++) HOST.tick(1);
        assertFalse(Sandevistan.shouldAdvance(slowed));
        Listener listener = new Listener(slowed);
        List<ServerboundSwingPacket> sent = new ArrayList<>();
        // 65 swings are queued; the replay must equal sent[1..64], so 64 are kept and only the
        // first, oldest, is dropped.
        for (int i = 0; i < 65; i++) {
            sent.add(new ServerboundSwingPacket());
            SandevistanPacketQueue.queueSwing(listener, sent.get(i));
        }
        for (int i = 0; i < 10 && !Sandevistan.shouldAdvance(slowed); i++) {
            // Nothing is replayed while the slowed player's clock is held.
            assertTrue(listener.replayed.isEmpty());
            HOST.tick(1);
        }
        assertTrue(Sandevistan.shouldAdvance(slowed));
        assertEquals(sent.subList(1, 65), listener.replayed);
        assertFalse(SandevistanPacketQueue.isReplaying());
        // Toggling the user off ends the field so it does not slow anything in later tests.
        SandevistanTest.toggle(user);
    }
}
