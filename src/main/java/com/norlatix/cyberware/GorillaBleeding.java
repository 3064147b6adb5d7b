/*
 * Runs a damage-over-time bleed applied by gorilla arms. apply stores a State on the target, sets
 * its BLEEDING flag and registers its UUID in a per-level set. After each server tick, every
 * registered entity is ticked: it takes a per-second share of the remaining damage, attributed to
 * the attacker, and is dropped once the bleed ends or the entity can't be found. joined
 * re-registers entities that load with an unfinished bleed, and stopped empties the registry.
 */
package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "norlatix")
public final class GorillaBleeding {

    public static final int DURATION = 60;
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("norlatix", "gorilla_bleed"));

    /**
     * remaining is the damage still owed, ticks the time left and attacker the player credited
     * with the damage.
     */
    public record State(float remaining, int ticks, Optional<UUID> attacker) {

        public static final State EMPTY = new State(0, 0, Optional.empty());

        public static final Codec<State> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.floatRange(0, Float.MAX_VALUE).fieldOf("remaining").forGetter(State::remaining),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("ticks").forGetter(State::ticks),
                UUIDUtil.CODEC.optionalFieldOf("attacker").forGetter(State::attacker))
                .apply(i, State::new));

        // Once per second, an equal share of what is left for the remaining seconds
        public float payment() {
            // With 60 ticks, payments fall at ticks 41, 21 and 1. Each pays remaining divided by
            // 3, 2 and then 1, so each takes a third of the original total.
            return ticks > 0 && ticks % 20 == 1 ? remaining / (1 + ticks / 20) : 0;
        }

        public State tick() {
            // At ticks 1 the final payment is made and the state collapses to EMPTY.
            return ticks > 1
                    ? new State(Math.max(0, remaining - payment()), ticks - 1, attacker)
                    : EMPTY;
        }
    }

    /**
     * Weak keys let an unloaded level's entry be collected; it holds UUIDs rather than entities.
     */
    private static final Map<ServerLevel, Set<UUID>> ACTIVE = new WeakHashMap<>();

    public static boolean active(LivingEntity entity) {
        // Checking hasData first lets an entity that never bled report false.
        return entity.hasData(PlayerData.BLEEDING) && entity.getData(PlayerData.BLEEDING);
    }

    public static void apply(LivingEntity target, Player attacker) {
        if (target.level() instanceof ServerLevel level && target.isAlive()) {
            // The total is max health times the fraction, for example 20 × 0.05 = 1.0 over 60
            // ticks. A new hit replaces any bleed in progress.
            target.setData(PlayerData.GORILLA_BLEED, new State(
                    target.getMaxHealth()
                            * ImplantSettings.fstat("gorilla_arms", "bleed_health_fraction", 0.05),
                    ImplantSettings.ticks("gorilla_arms", "bleed_duration_seconds", DURATION),
                    Optional.of(attacker.getUUID())));
            target.setData(PlayerData.BLEEDING, true);
            target.setSprinting(false);
            // Registration is what makes the server tick handler process this target.
            ACTIVE.computeIfAbsent(level, key -> new HashSet<>()).add(target.getUUID());
        }
    }

    public static void tick(LivingEntity target) {
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        var state = target.getData(PlayerData.GORILLA_BLEED);
        // A dead target has its bleed cleared at once.
        if (!target.isAlive()) {
            state = State.EMPTY;
        }
        if (state.ticks() > 0) {
            target.setSprinting(false);
            if (state.payment() > 0) {
                // The attacker is looked up in the server's player list, then in the level; if
                // neither finds them, the damage has no owner.
                Player owner = state.attacker()
                        .map(id -> level.getServer().getPlayerList().getPlayer(id))
                        .orElse(null);
                if (owner == null) {
                    owner = state.attacker().map(level::getPlayerByUUID).orElse(null);
                }
                // getHolderOrThrow throws if the bleed damage type is not in the registry.
                target.hurt(new DamageSource(level.registryAccess()
                        .registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(DAMAGE_TYPE), owner), state.payment());
            }
            // Checked again because hurt may have killed the target.
            state = target.isAlive() ? state.tick() : State.EMPTY;
        }
        target.setData(PlayerData.GORILLA_BLEED, state);
        // The flag is written only when it differs from the stored state.
        if (active(target) != state.ticks() > 0) {
            target.setData(PlayerData.BLEEDING, state.ticks() > 0);
        }
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level
                && event.getEntity() instanceof LivingEntity entity
                && entity.hasData(PlayerData.GORILLA_BLEED)) {
            // Rebuilds the flag from the saved state when an entity loads, and resumes ticking if
            // the bleed has time left.
            boolean active = entity.getData(PlayerData.GORILLA_BLEED).ticks() > 0;
            entity.setData(PlayerData.BLEEDING, active);
            if (active) {
                ACTIVE.computeIfAbsent(level, key -> new HashSet<>()).add(entity.getUUID());
            }
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            var ids = ACTIVE.get(level);
            if (ids == null) {
                continue;
            }
            // Iterates a copy so ids can be removed from the live set mid-loop.
            for (UUID id : List.copyOf(ids)) {
                if (level.getEntity(id) instanceof LivingEntity target) {
                    tick(target);
                    if (!active(target)) {
                        ids.remove(id);
                    }
                } else {
                    // Entities not currently found in the level are dropped; joined registers them
                    // again if they load with time left.
                    ids.remove(id);
                }
            }
            // Empty sets are removed so idle levels cost nothing per tick.
            if (ids.isEmpty()) {
                ACTIVE.remove(level);
            }
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clearing on stop keeps no levels or ids across server restarts in the same process.
        ACTIVE.clear();
    }
}
