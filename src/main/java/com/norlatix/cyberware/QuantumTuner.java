/*
 * Applies the Quantum Tuner to program cooldowns and keeps its per-player reserve moving. active
 * gates the effect on having the implant, being alive and not spectating, with both head and body
 * present. duration shortens a cooldown by a configured fraction, and refund draws ticks from the
 * stored reserve on the server. The post-tick handler advances the stored state every server tick.
 */
package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbState;
import com.norlatix.config.ImplantSettings;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Quantum Tuner logic: cooldown reduction and the shared reserve. */
@EventBusSubscriber(modid = "norlatix")
public final class QuantumTuner {
    public static QuantumTunerState state(Player player) {
        return player.getData(PlayerData.QUANTUM_TUNER_STATE);
    }

    public static boolean active(Player player) {
        LimbState body = LimbAttachments.get(player);
        return InventoryImplants.hasQuantumTuner(player)
                && player.isAlive() && !player.isSpectator()
                && !body.isMissing(BodyPart.HEAD) && !body.isMissing(BodyPart.BODY);
    }

    /** Shortens a program cooldown while the tuner is active. */
    public static int duration(Player player, int fullTicks) {
        // With the default fraction 0.15, 200 ticks becomes round(170.0) = 170, and 1 tick becomes
        // round(0.85) = 1.
        if (!active(player)) return fullTicks;
        // Never shorten below one tick.
        return Math.max(1, (int) Math.round(
                fullTicks * (1.0 - ImplantSettings.stat("quantum_tuner", "cooldown_reduction_fraction", 0.15))));
    }
    static int refund(Player player, int fullCooldownTicks) {
        if (player.level().isClientSide() || !active(player)) return 0;
        // Negative input counts as 0 and the refund is capped by the reserve. Asking for 300 with
        // 120 left refunds 120 and leaves 0.
        int refund = Math.min(Math.max(0, fullCooldownTicks), state(player).reserve());
        if (refund > 0) player.setData(PlayerData.QUANTUM_TUNER_STATE, state(player).spend(refund));
        return refund;
    }
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Recovery advances whether or not the tuner is currently active; only living players on
        // the server side are ticked.
        if (player.level().isClientSide() || !player.isAlive()) return;
        QuantumTunerState current = state(player);
        boolean inCombat = InCombat.active(player);
        QuantumTunerState next = current.tickSharedCombat(inCombat);
        // Writing only on change avoids re-setting, and so resyncing, the attachment on every
        // tick.
        if (!current.equals(next)) player.setData(PlayerData.QUANTUM_TUNER_STATE, next);
    }
}
