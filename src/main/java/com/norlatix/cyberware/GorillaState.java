package com.norlatix.cyberware;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.HumanoidArm;

/**
 * The gorilla arms' per-player, network-synced state: which arms are deployed, each arm's remaining punch ticks and
 * punch sequence counter, and the charge/smash flags in {@code heavy}.
 */
public record GorillaState(int deployed, int leftTicks, int rightTicks, int leftSequence, int rightSequence, int heavy) {
    public static final GorillaState NONE = new GorillaState(0, 0, 0, 0, 0, 0);

    /**
     * Field order here must match the record's constructor order.
     */
    public static final StreamCodec<ByteBuf, GorillaState> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        GorillaState::deployed,
        ByteBufCodecs.VAR_INT,
        GorillaState::leftTicks,
        ByteBufCodecs.VAR_INT,
        GorillaState::rightTicks,
        ByteBufCodecs.VAR_INT,
        GorillaState::leftSequence,
        ByteBufCodecs.VAR_INT,
        GorillaState::rightSequence,
        ByteBufCodecs.VAR_INT,
        GorillaState::heavy,
        GorillaState::new
    );

    /** The arm's bit in {@link #deployed} and the charging bit in {@link #heavy}; shifted by 2 it marks a smash. */
    public static int bit(HumanoidArm side) {
        // Left is 1 and right is 2; in heavy, bits 0-1 mark charging and bits 2-3 (4 left, 8
        // right) mark a smash.
        return side == HumanoidArm.LEFT ? 1 : 2;
    }

    public boolean deployed(HumanoidArm side) {
        return (deployed & bit(side)) != 0;
    }

    public boolean charging(HumanoidArm side) {
        return (heavy & bit(side)) != 0;
    }

    public boolean smash(HumanoidArm side) {
        return (heavy & (bit(side) << 2)) != 0;
    }

    public int ticks(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? leftTicks : rightTicks;
    }

    public int sequence(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? leftSequence : rightSequence;
    }

    public GorillaState tick() {
        // Both counters stop at 0 and never go negative.
        return new GorillaState(deployed, Math.max(0, leftTicks - 1), Math.max(0, rightTicks - 1), leftSequence, rightSequence, heavy);
    }

    public GorillaState deploy(int deployedMask) {
        // Arms that are no longer deployed lose their charge and smash flags.
        return new GorillaState(deployedMask, leftTicks, rightTicks, leftSequence, rightSequence, heavy & (deployedMask | (deployedMask << 2)));
    }

    public GorillaState charge(HumanoidArm side, boolean on) {
        return new GorillaState(deployed, leftTicks, rightTicks, leftSequence, rightSequence, on ? heavy | bit(side) : heavy & ~bit(side));
    }

    /** A fresh punch for {@code side}: bumps that arm's sequence and sets its animation length to {@code ticks}. */
    public GorillaState punch(HumanoidArm side, int ticks, boolean smash) {
        // The sequence bump lets clients tell a new punch from an old one even when the tick count
        // is the same.
        int h = heavy & ~(bit(side) | (bit(side) << 2)); // Clear the arm's charge and smash flags...
        if (smash) h |= bit(side) << 2; // ...then mark a smash.

        return side == HumanoidArm.LEFT
            ? new GorillaState(deployed, ticks, rightTicks, leftSequence + 1, rightSequence, h)
            : new GorillaState(deployed, leftTicks, ticks, leftSequence, rightSequence + 1, h);
    }

    /** Ends the arm's punch animation immediately. */
    public GorillaState interrupt(HumanoidArm side) {
        // The sequence and flags are kept; only the animation length drops to 0.
        return side == HumanoidArm.LEFT
            ? new GorillaState(deployed, 0, rightTicks, leftSequence, rightSequence, heavy)
            : new GorillaState(deployed, leftTicks, 0, leftSequence, rightSequence, heavy);
    }
}
