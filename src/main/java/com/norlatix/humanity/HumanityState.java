/*
 * Immutable per-player humanity state: permanent loss, temporary strain and a Suppression. The
 * compact constructor clamps both numbers and replaces a null suppression with NONE. Every
 * instance therefore stays in range, including decoded ones and those built by the with copies.
 * CODEC makes each field optional with an empty default, so missing keys load as zero or NONE.
 * View is a float snapshot carried over the network with its own hand-ordered codec.
 */
package com.norlatix.humanity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Permanent chrome loss, temporary strain and suppression. */
public record HumanityState(double permanent, double temporary, Suppression suppression) {

    /**
     * All-zero state with no suppression, matching what CODEC yields for an empty map.
     */
    public static final HumanityState EMPTY = new HumanityState(0, 0, Suppression.NONE);

    /**
     * Each key falls back to its empty value when absent, so partial data still decodes.
     */
    public static final Codec<HumanityState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.optionalFieldOf("permanent", 0D).forGetter(HumanityState::permanent),
            Codec.DOUBLE.optionalFieldOf("temporary", 0D).forGetter(HumanityState::temporary),
            Suppression.CODEC.optionalFieldOf("suppression", Suppression.NONE)
                    .forGetter(HumanityState::suppression)).apply(i, HumanityState::new));

    /**
     * Non-finite or out-of-range numbers become 0 or are pinned to 0..MAX before the record is
     * stored.
     */
    public HumanityState {
        permanent = HumanityRules.clamp(permanent);
        temporary = HumanityRules.clamp(temporary);
        if (suppression == null) {
            suppression = Suppression.NONE;
        }
    }

    public double loss() {
        // Each part may be up to MAX, but the total is clamped too, so 70 plus 50 gives 100.
        return HumanityRules.total(permanent, temporary);
    }

    /**
     * Goes through the constructor, so the new values are clamped as well.
     */
    public HumanityState with(double permanent, double temporary) {
        return new HumanityState(permanent, temporary, suppression);
    }

    public HumanityState with(Suppression suppression) {
        return new HumanityState(permanent, temporary, suppression);
    }

    /** Presentation values sent over the wire in a fixed stream order. */
    public record View(float permanent, float temporary, float chrome, float suppressed,
                       int protectionTicks, boolean returning, boolean cyberpsycho, long glitchingUntil) {

        public static final View EMPTY = new View(0, 0, 0, 0, 0, false, false, 0);

        /**
         * Encode and decode must list fields in the same order; decode relies on left-to-right
         * argument evaluation. protectionTicks and glitchingUntil are variable-length, so small
         * values take less space.
         */
        public static final StreamCodec<ByteBuf, View> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public View decode(ByteBuf b) {
                return new View(b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(),
                        ByteBufCodecs.VAR_INT.decode(b), b.readBoolean(), b.readBoolean(),
                        ByteBufCodecs.VAR_LONG.decode(b));
            }

            @Override
            public void encode(ByteBuf b, View v) {
                b.writeFloat(v.permanent);
                b.writeFloat(v.temporary);
                b.writeFloat(v.chrome);
                b.writeFloat(v.suppressed);
                ByteBufCodecs.VAR_INT.encode(b, v.protectionTicks);
                b.writeBoolean(v.returning);
                b.writeBoolean(v.cyberpsycho);
                ByteBufCodecs.VAR_LONG.encode(b, v.glitchingUntil);
            }
        };

        /** Glitching while cyberpsycho, or until the absolute game time {@code glitchingUntil}. */
        public boolean eyesGlitching(long gameTime) {
            // Compares against absolute game time, so any glitchingUntil at or before the current
            // time means no glitch unless cyberpsycho is set.
            return cyberpsycho || gameTime < glitchingUntil;
        }

        public double loss() {
            // Recomputed from the float fields with the same clamping as the full state.
            return HumanityRules.total(permanent, temporary);
        }

        public double humanity() {
            // MAX minus the clamped loss, so a view with 30 permanent and 10 temporary reports 60.
            return HumanityRules.humanity(loss());
        }
    }
}
