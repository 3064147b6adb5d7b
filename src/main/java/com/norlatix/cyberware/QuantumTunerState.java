/*
 * Immutable Quantum Tuner record of reserve ticks, a recovery countdown and combat grace ticks.
 * Every change returns a new instance, normalized by the compact constructor. Spending starts the
 * countdown. Ticking runs it down only out of combat with no grace left, and when it finishes the
 * reserve refills to the configured capacity in one step. CODEC persists the record and
 * STREAM_CODEC syncs it.
 */
package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/**
 * Quantum Tuner reserve, its recovery countdown and the combat grace ticks.
 */
public record QuantumTunerState(int reserve, int recovery, int combatTicks) {
    public static final int RESERVE = 1_000;
    public static final int RECOVERY = 1_200;
    public static final int COMBAT_GRACE = 100;
    /**
     * Capacity is read from config once, at class load, whereas the attachment default calls
     * reserveCapacity each time it creates a state.
     */
    public static final QuantumTunerState FULL = new QuantumTunerState(reserveCapacity(), 0, 0);

    public static final Codec<QuantumTunerState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("reserve").forGetter(QuantumTunerState::reserve),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("recovery").forGetter(QuantumTunerState::recovery),
            Codec.intRange(0, COMBAT_GRACE).fieldOf("combat_ticks").forGetter(QuantumTunerState::combatTicks)
    ).apply(i, QuantumTunerState::new));
    public static final StreamCodec<ByteBuf, QuantumTunerState> STREAM_CODEC = new StreamCodec<>() {
        public QuantumTunerState decode(ByteBuf b) {
            // Three raw 4-byte ints in the order reserve, recovery, combatTicks. The decoded
            // values pass through the constructor, so they are normalized again.
            return new QuantumTunerState(b.readInt(), b.readInt(), b.readInt());
        }
        public void encode(ByteBuf b, QuantumTunerState s) {
            b.writeInt(s.reserve).writeInt(s.recovery).writeInt(s.combatTicks);
        }
    };

    public QuantumTunerState {
        reserve = Math.max(0, reserve);
        // A full reserve always has recovery 0, and any other reserve has at least 1. With
        // capacity above 500, new QuantumTunerState(500, 0, 0) gets recovery 1 and refills on its
        // next eligible tick.
        recovery = reserve == reserveCapacity() ? 0 : Math.max(1, recovery);
        combatTicks = Math.clamp(combatTicks, 0, COMBAT_GRACE);
    }
    public static int reserveCapacity() {
        return ImplantSettings.ticks("quantum_tuner", "reserve_seconds", RESERVE);
    }
    public QuantumTunerState spend(int fullCooldownTicks) {
        // With reserve 1000 and a cost of 300, the result is reserve 700 with a fresh configured
        // recovery. A cost of 0 returns this, leaving any running countdown untouched.
        int spent = Math.min(reserve, Math.max(0, fullCooldownTicks));
        return spent == 0 ? this : new QuantumTunerState(
                reserve - spent, ImplantSettings.cooldown("quantum_tuner", RECOVERY), combatTicks);
    }
    public QuantumTunerState tick(boolean inCombat) {
        int grace = inCombat ? COMBAT_GRACE : Math.max(0, combatTicks - 1);
        // The grace check uses the value before this tick's decrement. Leaving combat with 100
        // grace ticks therefore blocks recovery for 100 more ticks.
        if (reserve != reserveCapacity() && !inCombat && combatTicks <= 0) {
            return recovery <= 1 ? new QuantumTunerState(reserveCapacity(), 0, grace)
                    : new QuantumTunerState(reserve, recovery - 1, grace);
        }
        return new QuantumTunerState(reserve, recovery, grace);
    }
    public QuantumTunerState reduceRecovery(int ticks) {
        if (recovery == 0) return this;
        // Negative ticks count as 0. Reducing recovery 300 by 100 leaves 200, while reducing it by
        // 300 or more refills the reserve at once.
        return ticks >= recovery ? new QuantumTunerState(reserveCapacity(), 0, combatTicks)
                : new QuantumTunerState(reserve, recovery - Math.max(0, ticks), combatTicks);
    }
    /** Ticks on the shared combat state alone, ignoring this record's own grace window. */
    public QuantumTunerState tickSharedCombat(boolean anyCombatBlockerActive) {
        // Zeroing combatTicks first means only the passed flag blocks recovery. The result's grace
        // is then forced back to 0, so the stored grace window stays 0 when the state is driven
        // through this method.
        QuantumTunerState base = new QuantumTunerState(reserve, recovery, 0).tick(anyCombatBlockerActive);
        return new QuantumTunerState(base.reserve, base.recovery, 0);
    }
}
