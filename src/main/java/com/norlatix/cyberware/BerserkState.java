/*
 * Immutable Berserk timers plus per-activation feedback (kill count and a slamming flag). The
 * saved form keeps only the two timers, while the network form carries all four values. The
 * constructor clamps negatives and clears the feedback fields whenever Berserk is not running, so
 * every path that creates a state obeys those rules.
 */
package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/** Zetatech Berserk timers and feedback state. */
public record BerserkState(int activeTicks, int cooldown, int kills, boolean slamming) {
    public static final int DURATION = 220, COOLDOWN = 500;
    public static final BerserkState READY = new BerserkState(0, 0, 0, false);
    /**
     * Only the timers are read, so kills and slamming always load as 0 and false. Missing fields
     * default to 0.
     */
    private static final Codec<BerserkState> SAVED = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("active_ticks", 0).forGetter(BerserkState::activeTicks),
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("cooldown", 0).forGetter(BerserkState::cooldown))
            .apply(instance, (active, cooldown) -> new BerserkState(active, cooldown, 0, false)));
    // A Berserk still running when saved is loaded as ended, with at least the full cooldown.
    public static final Codec<BerserkState> CODEC = SAVED.xmap(state -> state.activeTicks > 0
            ? new BerserkState(0, Math.max(state.cooldown, ImplantSettings.cooldown("zetatech_berserk", COOLDOWN)), 0, false)
            : state, state -> state);
    /**
     * Decode must read the fields in the same order encode writes them: three ints, then a
     * boolean.
     */
    public static final StreamCodec<ByteBuf, BerserkState> STREAM_CODEC = new StreamCodec<>() {
        public BerserkState decode(ByteBuf b) {
            return new BerserkState(b.readInt(), b.readInt(), b.readInt(), b.readBoolean());
        }

        public void encode(ByteBuf b, BerserkState s) {
            b.writeInt(s.activeTicks).writeInt(s.cooldown).writeInt(s.kills).writeBoolean(s.slamming);
        }
    };

    public BerserkState {
        activeTicks = Math.max(0, activeTicks);
        cooldown = Math.max(0, cooldown);
        kills = Math.max(0, kills);
        // Kills and slamming only mean something while Berserk runs. For example, (0, 10, 3, true)
        // becomes (0, 10, 0, false).
        if (activeTicks == 0) {
            kills = 0;
            slamming = false;
        }
    }

    /**
     * Counts both timers down at the same time. When activeTicks reaches 0, the constructor wipes
     * the feedback: (1, 5, 2, true) ticks to (0, 4, 0, false).
     */
    public BerserkState tick() {
        return new BerserkState(Math.max(0, activeTicks - 1), Math.max(0, cooldown - 1), kills, slamming);
    }

    /**
     * Only the cooldown shrinks, and negative input counts as 0, so this can never lengthen a
     * cooldown.
     */
    public BerserkState reduce(int ticks) {
        return new BerserkState(activeTicks, Math.max(0, cooldown - Math.max(0, ticks)), kills, slamming);
    }
}
