/*
 * Server-side driver for the Blood Pump, whose state lives in a player data attachment. Activation
 * spends a charge, heals once at once and starts timed healing. The per-tick handler applies the
 * once-a-second heals and advances the recharge through BloodPumpState, and writes the result back
 * only when it changed. Cloning and logout clear any healing still pending.
 */
package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.config.ImplantSettings;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Blood pump activation, timed healing and charges. */
@EventBusSubscriber(modid = "norlatix")
public final class BloodPump {
    public static BloodPumpState state(Player player) {
        return player.getData(PlayerData.BLOOD_PUMP_STATE);
    }

    /**
     * The pump works only with the implant installed, a living non-spectator player and a body
     * part that is not missing.
     */
    public static boolean available(Player player) {
        return InventoryImplants.hasBloodPump(player) && player.isAlive() && !player.isSpectator()
                && !LimbAttachments.get(player).isMissing(BodyPart.BODY);
    }

    public static boolean activate(Player player) {
        return activate(player, true);
    }

    public static boolean activate(Player player, boolean showCooldownWhenEmpty) {
        // Nothing changes on the client, when the pump is unavailable, or while Berserk runs.
        if (player.level().isClientSide() || !available(player) || ZetatechBerserk.active(player)) return false;
        if (state(player).charges() == 0) {
            if (showCooldownWhenEmpty) CooldownNotice.show(player, CyberwareItems.BLOOD_PUMP.toStack(), state(player).rechargeTicks());
            return false;
        }
        // This check comes after the empty-charge check, so a player at full health with charges
        // spends nothing and sees no notice.
        if (player.getHealth() >= player.getMaxHealth()) return false;

        // The recharge length goes through QuantumTuner before it reaches the state, which only
        // uses it when spending from full charges.
        BloodPumpState updated = state(player).activate(QuantumTuner.duration(player,
                ImplantSettings.cooldown("blood_pump", BloodPumpState.RECHARGE_TICKS)));
        player.setData(PlayerData.BLOOD_PUMP_STATE, updated);
        // This runs only when the last charge was just spent.
        if (updated.charges() == 0) ImplantCooldowns.fullyUsed(player, ImplantCooldowns.BLOOD_PUMP);
        player.heal(ImplantSettings.fstat("blood_pump", "instant_healing", 6.0)
                + (Implant.BIOMONITOR.active(player) ? ImplantSettings.fstat("biomonitor", "extra_pump_healing", 2.0) : 0.0F));
        ImplantEffects.healthItem(player);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.35F, 1.5F);
        return true;
    }

    public static void stopHealing(Player player) {
        if (!player.level().isClientSide()) player.setData(PlayerData.BLOOD_PUMP_STATE, state(player).stopHealing());
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        BloodPumpState current = state(player);
        boolean available = available(player);
        // The heal is applied before tick because healOnNextTick reads the current healingTicks.
        // An unavailable player gets no heal, and tick(false, …) then zeroes the remaining
        // healing.
        if (available && current.healOnNextTick()) player.heal(ImplantSettings.fstat("blood_pump", "healing_per_second", 1.0));
        BloodPumpState updated = current.tick(available, QuantumTuner.duration(player, ImplantSettings.cooldown("blood_pump", BloodPumpState.RECHARGE_TICKS)));
        // Skipping identical states avoids rewriting the attachment on every tick.
        if (!updated.equals(current)) player.setData(PlayerData.BLOOD_PUMP_STATE, updated);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        stopHealing(event.getEntity());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        stopHealing(event.getEntity());
    }
}
