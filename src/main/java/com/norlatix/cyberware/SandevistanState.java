/*
 * Immutable Sandevistan tick counters with a save codec and a network codec. Methods return new
 * states instead of mutating this one. The constructor clamps both counts to zero or more. Loading
 * from save cuts off an active state and forces a cooldown.
 */
package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/** Sandevistan activation time and cooldown, in ticks. */
public record SandevistanState(int activeTicks, int cooldown) {
    public static final int DURATION = 200;
    public static final int COOLDOWN = 600;
    public static final int KILL_EXTENSION = 20;
    public static final SandevistanState READY = new SandevistanState(0, 0);

    /**
     * Missing fields default to 0, and negative saved values are rejected by intRange.
     */
    private static final Codec<SandevistanState> SAVED = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("active_ticks", 0).forGetter(SandevistanState::activeTicks),
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("cooldown", 0).forGetter(SandevistanState::cooldown)
    ).apply(i, SandevistanState::new));

    /** A state loaded while still active is cut off and starts at least a full cooldown. */
    public static final Codec<SandevistanState> CODEC = SAVED.xmap(
            s -> s.activeTicks > 0 ? new SandevistanState(0, Math.max(ImplantSettings.cooldown("sandevistan", COOLDOWN), s.cooldown)) : s,
            s -> s
    );
    public static final StreamCodec<ByteBuf, SandevistanState> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SandevistanState decode(ByteBuf b) {
            // Reads in the order encode writes; negative values are clamped by the constructor,
            // and unlike the save codec no active cutoff applies.
            return new SandevistanState(b.readInt(), b.readInt());
        }

        @Override
        public void encode(ByteBuf b, SandevistanState s) {
            b.writeInt(s.activeTicks);
            b.writeInt(s.cooldown);
        }
    };

    public SandevistanState {
        // Clamping here covers every creation path, including direct construction and decode.
        activeTicks = Math.max(0, activeTicks);
        cooldown = Math.max(0, cooldown);
    }

    public SandevistanState tick() {
        // Both counters drop by one per call and stop at zero.
        return new SandevistanState(Math.max(0, activeTicks - 1), Math.max(0, cooldown - 1));
    }

    public SandevistanState extend() {
        // Only extends while active; the long sum caps at Integer.MAX_VALUE, so 150 active ticks
        // plus a setting of 20 gives 170.
        return activeTicks > 0 ? new SandevistanState((int) Math.min(Integer.MAX_VALUE, (long) activeTicks + ImplantSettings.ticks("sandevistan", "kill_extension_seconds", KILL_EXTENSION)), cooldown) : this;
    }

    public SandevistanState reduce(int ticks) {
        // Negative ticks are treated as 0; a cooldown of 100 reduced by 30 gives 70, and reduced
        // by 150 gives 0.
        return new SandevistanState(activeTicks, Math.max(0, cooldown - Math.max(0, ticks)));
    }
}
