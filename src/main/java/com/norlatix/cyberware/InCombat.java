/*
 * Keeps a combat countdown in player data: damage between two different entities resets it to
 * DURATION for each player involved, and the server tick handler counts it down, together with the
 * implant clocks and the tyrosine boost, once per tick for every player in every level.
 * ImplantEffects.enterCombat runs only when a player goes from out of combat to in combat, and
 * attributes are recomputed whenever the countdown starts or reaches zero.
 */
package com.norlatix.cyberware;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Tracks a combat timer per player, refreshed whenever a player deals or takes damage from
// another entity, and ticks down the implant clocks every server tick.
@EventBusSubscriber(modid = "norlatix")
public final class InCombat {
    /**
     * Ticks of combat after the latest hit; 200 ticks is ten seconds at the standard 20 ticks per
     * second.
     */
    public static final int DURATION = 200;

    public static int remaining(Player player) {
        return player.getData(PlayerData.COMBAT_TICKS);
    }

    /**
     * A dead or spectating player counts as out of combat even if ticks remain.
     */
    public static boolean active(Player player) {
        return player.isAlive() && !player.isSpectator() && remaining(player) > 0;
    }

    public static void hit(Player player) {
        if (player.level().isClientSide() || !player.isAlive() || player.isSpectator()) {
            return;
        }

        // Checked before the timer is reset, so enterCombat fires only on the way into combat; a
        // hit during combat just puts the timer back to 200.
        if (!active(player)) {
            ImplantEffects.enterCombat(player);
        }
        player.setData(PlayerData.COMBAT_TICKS, DURATION);
        ImplantEffects.updateAttributes(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void damaged(LivingDamageEvent.Post event) {
        // Client-side events and hits with no positive original damage are ignored.
        if (event.getEntity().level().isClientSide() || event.getOriginalDamage() <= 0F) {
            return;
        }

        Entity attacker = event.getSource().getEntity();
        // Damage without an attacking entity, or self-inflicted damage, leaves both timers alone.
        if (attacker == null || attacker == event.getEntity()) {
            return;
        }

        // When a player hits a player, both go through hit and both timers are reset.
        if (event.getEntity() instanceof Player player) {
            hit(player);
        }
        if (attacker instanceof Player player) {
            hit(player);
        }
    }

    public static void tick(Player player) {
        // count down every world clock; attributes are refreshed when any of them runs out
        ImplantData nervous = ImplantEffects.state(player);
        boolean expires = false;
        for (String key : ImplantData.WORLD_CLOCKS) {
            int left = nervous.clock(key);
            if (left > 0) {
                nervous = nervous.clock(key, left - 1);
                // Set when a clock goes from 1 to 0 on this tick.
                expires |= left == 1;
            }
        }
        ImplantEffects.state(player, nervous);
        if (expires) {
            ImplantEffects.updateAttributes(player);
        }

        int boost = player.getData(PlayerData.TYROSINE_TICKS);
        if (boost > 0) {
            // the boost ends at once when the injector is no longer active
            player.setData(PlayerData.TYROSINE_TICKS, Implant.TYROSINE_INJECTOR.active(player) ? boost - 1 : 0);
            // Tests the value from before this tick, so the stacks are cleared only on the tick
            // where the stored value was 1.
            if (boost == 1) {
                // stacks reset when the boost runs out
                player.setData(PlayerData.TYROSINE_STACKS, 0);
                ImplantEffects.updateAttributes(player);
            }
        }

        int before = remaining(player);
        if (before <= 0) {
            return;
        }

        // A living, non-spectating player loses one tick (200 becomes 199); a dead or spectating
        // player drops straight to 0.
        player.setData(PlayerData.COMBAT_TICKS, player.isAlive() && !player.isSpectator() ? before - 1 : 0);
        // After a tick from 1 to 0 the player is no longer active, so the attributes are
        // recomputed to drop the combat state.
        if (!active(player)) {
            ImplantEffects.updateAttributes(player);
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Covers players in every dimension, one countdown step each per server tick.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                tick(player);
            }
        }
    }
}
