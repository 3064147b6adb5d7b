/*
 * Value state for the Blood Pump: current charges, ticks until the next charge and remaining
 * healing ticks. Every transition builds a new record, and the constructor keeps the rules.
 * Charges stay within 0 to maxCharges, and any missing charge always has a pending timer. The
 * recharge length is passed in so callers can pass a modified duration; the overloads without it
 * use the configured cooldown.
 */
package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/** Blood Pump charges, recharge timer and remaining healing ticks. */
public record BloodPumpState(int charges, int rechargeTicks, int healingTicks) {
    /**
     * Read from settings on each call, with MAX_CHARGES as the fallback. FULL captures this value
     * once, when the class loads.
     */
    public static int maxCharges() {
        return ImplantSettings.istat("blood_pump", "charges", MAX_CHARGES);
    }

    public static final int MAX_CHARGES = 2;
    public static final int RECHARGE_TICKS = 600, HEALING_TICKS = 120;
    public static final BloodPumpState FULL = new BloodPumpState(maxCharges(), 0, 0);
    /**
     * Healing ticks are not saved, so a reload always resumes with healing stopped. Charges accept
     * 0 to 128 and are then clamped by the constructor.
     */
    public static final Codec<BloodPumpState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, 128).fieldOf("charges").forGetter(BloodPumpState::charges),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("recharge_ticks").forGetter(BloodPumpState::rechargeTicks))
            .apply(instance, (charges, recharge) -> new BloodPumpState(charges, recharge, 0)));
    public static final StreamCodec<ByteBuf, BloodPumpState> STREAM_CODEC = new StreamCodec<>() {
        public BloodPumpState decode(ByteBuf b) {
            return new BloodPumpState(b.readInt(), b.readInt(), b.readInt());
        }

        public void encode(ByteBuf b, BloodPumpState s) {
            b.writeInt(s.charges).writeInt(s.rechargeTicks).writeInt(s.healingTicks);
        }
    };

    /**
     * When charges are full the timer is forced to 0. Otherwise it is at least 1. With a maximum
     * of 2, (1, 0, 0) becomes (1, 1, 0).
     */
    public BloodPumpState {
        charges = Math.clamp(charges, 0, maxCharges());
        rechargeTicks = charges == maxCharges() ? 0 : Math.max(1, rechargeTicks);
        healingTicks = Math.max(0, healingTicks);
    }

    public BloodPumpState activate() {
        return activate(ImplantSettings.cooldown("blood_pump", RECHARGE_TICKS));
    }

    public BloodPumpState activate(int effectiveRechargeTicks) {
        if (charges == 0) return this;

        // Spending from full starts a fresh recharge timer. Otherwise the running timer continues.
        // Healing restarts at the configured duration.
        return new BloodPumpState(charges - 1, charges == maxCharges() ? Math.max(1, effectiveRechargeTicks) : rechargeTicks, ImplantSettings.duration("blood_pump", HEALING_TICKS));
    }

    public BloodPumpState tick(boolean healOnce) {
        return tick(healOnce, ImplantSettings.cooldown("blood_pump", RECHARGE_TICKS));
    }

    public BloodPumpState tick(boolean healOnce, int effectiveRechargeTicks) {
        // Passing false drops the remaining healing to 0 while the recharge still advances.
        return advanceRecharge(1, healOnce ? Math.max(0, healingTicks - 1) : 0, effectiveRechargeTicks);
    }

    public BloodPumpState reduceRecharge(int ticks) {
        return reduceRecharge(ticks, ImplantSettings.cooldown("blood_pump", RECHARGE_TICKS));
    }

    public BloodPumpState reduceRecharge(int ticks, int effectiveRechargeTicks) {
        return advanceRecharge(Math.max(0, ticks), healingTicks, effectiveRechargeTicks);
    }

    /**
     * Leftover negative time carries into the next charge. With a maximum of 2 and a length of
     * 600, charges 0 and recharge 5 advanced by 10 give -5, then charges 1 with recharge 595.
     * Advanced by 605 instead, they give -600, then charge 1 with recharge 0, then charge 2. At
     * full, no time is added and the constructor zeroes the timer.
     */
    private BloodPumpState advanceRecharge(int ticks, int nextHealingTicks, int effectiveRechargeTicks) {
        int nextCharges = charges;
        int nextRecharge = rechargeTicks;
        if (nextCharges < maxCharges()) {
            nextRecharge -= ticks;
            while (nextRecharge <= 0 && nextCharges < maxCharges()) {
                nextCharges++;
                if (nextCharges < maxCharges()) nextRecharge += Math.max(1, effectiveRechargeTicks);
            }
        }
        return new BloodPumpState(nextCharges, nextRecharge, nextHealingTicks);
    }

    public BloodPumpState stopHealing() {
        return new BloodPumpState(charges, rechargeTicks, 0);
    }

    /**
     * Heals on every 20th tick of the healing window. With a duration of 120, heals happen at
     * healingTicks 101, 81, 61, 41, 21 and 1, six in total.
     */
    public boolean healOnNextTick() {
        return healingTicks > 0 && ((ImplantSettings.duration("blood_pump", HEALING_TICKS) - healingTicks) + 1) % 20 == 0;
    }
}
