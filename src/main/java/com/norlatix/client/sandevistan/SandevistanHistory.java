/*
 * Keeps per-level afterimage state and, once per render stage, works out which owners currently
 * leave afterimages. It gathers active players, Sable sub-levels whose rig owner has afterimages
 * enabled, and immune Create contraptions, resolving each contraption to an owner. It feeds that
 * set, with a pause-aware tick clock, into the shared timeline and then starts an echo cache
 * frame. The state is reset whenever the client level instance changes.
 */
package com.norlatix.client.sandevistan;

import com.norlatix.compat.SableCompatibility;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashSet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

final class SandevistanHistory {
    static final AfterimageTimeline TIMELINE = new AfterimageTimeline();
    /**
     * This holds the level seen on the previous frame and is only compared by identity, to detect
     * a level switch.
     */
    private static Object level;
    private static final AfterimageClock CLOCK = new AfterimageClock();

    static void begin(RenderLevelStageEvent event) {
        ClientLevel world = Minecraft.getInstance().level;
        // clear() sets level to null, so the new world must be assigned after it.
        if (world != level) {
            clear();
            level = world;
        }

        // The clock is advanced on every call, paused or not, so it always records the latest
        // timestamp.
        double visualTicks = CLOCK.advance(System.nanoTime(), Minecraft.getInstance().isPaused());
        // The set is keyed by UUID, so an owner found through a player, a sub-level and a
        // contraption counts once.
        HashSet<UUID> owners = new HashSet<>();
        for (AbstractClientPlayer player : world.players())
            if (SandevistanClient.isActive(player))
                owners.add(player.getUUID());

        // The Sable container is looked up only when that compatibility layer reports itself
        // loaded.
        ClientSubLevelContainer container = SableCompatibility.loaded() ? SubLevelContainer.getContainer(world) : null;
        if (container != null)
            for (ClientSubLevel body : container.getAllSubLevels()) {
                UUID owner = SandevistanClient.rigOwner(body.getUniqueId());
                if (SandevistanClient.afterimages(owner) && !body.isRemoved())
                    owners.add(owner);
            }

        // A contraption adds the owner resolved by owner(), which may be a pilot, a passenger, a
        // rig owner or the contraption's own UUID.
        for (Entity entity : world.entitiesForRendering())
            if (entity instanceof AbstractContraptionEntity && SandevistanClient.isImmune(entity) &&
                    SandevistanClient.afterimages(owner(entity)))
                owners.add(owner(entity));

        // The timeline receives the accumulated tick count together with the full owner set for
        // this frame.
        TIMELINE.update(visualTicks, owners);

        EchoCache.beginFrame();
    }

    /**
     * The owner is resolved in priority order. First comes an immune player controlling the
     * contraption, then the first active indirect passenger, then the rig owner of a Sable
     * sub-level containing the entity's position. If none of these applies, the entity's own UUID
     * is used.
     */
    static UUID owner(Entity entity) {
        if (entity instanceof AbstractContraptionEntity contraption) {
            Optional<Player> owner = contraption.getControllingPlayer()
                    .map(entity.level()::getPlayerByUUID)
                    .filter(SandevistanClient::isImmune);
            if (owner.isPresent()) return owner.get().getUUID();
        }

        for (Entity passenger : entity.getIndirectPassengers())
            if (SandevistanClient.isActive(passenger))
                return passenger.getUUID();

        SubLevel body = SableCompatibility.loaded() ? Sable.HELPER.getContaining(entity.level(), entity.position()) : null;
        return body != null && SandevistanClient.rigOwner(body.getUniqueId()) != null
                ? SandevistanClient.rigOwner(body.getUniqueId())
                : entity.getUUID();
    }

    /**
     * This drops the timeline, the echo cache, the remembered level and the clock together, so
     * nothing carries over to another world.
     */
    static void clear() {
        TIMELINE.clear();
        EchoCache.clear();
        level = null;
        CLOCK.reset();
    }

    // Converts nanoseconds to Minecraft ticks only when the game advances.
    static final class AfterimageClock {
        /**
         * last holds the previous frame's nanoTime, and ticks holds the total unpaused time
         * converted to ticks.
         */
        private long last;
        private boolean initialized;
        private boolean wasPaused;
        private double ticks;

        double advance(long nanos, boolean paused) {
            // Time is added only when both this frame and the previous one are unpaused. The gap
            // across a pause, and the first frame after it, add nothing, and a timer going
            // backwards is clamped to zero.
            if (initialized && !paused && !wasPaused)
                ticks += Math.max(0L, nanos - last) / 50_000_000.0;
            initialized = true;
            last = nanos;
            wasPaused = paused;
            return ticks;
        }

        /**
         * last is left as is; with initialized false, the next advance only records a timestamp
         * and adds no time.
         */
        void reset() {
            initialized = false;
            wasPaused = false;
            ticks = 0;
        }
    }
}
