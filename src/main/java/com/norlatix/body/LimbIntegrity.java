package com.norlatix.body;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;

/**
 * How intact each body part is, from 0 to 1, indexed by the part's ordinal.
 */
public record LimbIntegrity(List<Float> ratios) {
    /**
     * The empty list is normalised by the constructor to every part at 1.
     */
    public static final LimbIntegrity INTACT = new LimbIntegrity(List.of());

    public static final Codec<LimbIntegrity> CODEC = Codec.FLOAT.listOf()
            .xmap(LimbIntegrity::new, LimbIntegrity::ratios);

    public static final StreamCodec<ByteBuf, LimbIntegrity> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> {
                // The constructor guarantees one entry per part, so this writes exactly as many
                // floats as the reader expects.
                for (float ratio : value.ratios) {
                    buffer.writeFloat(ratio);
                }
            },
            buffer -> {
                List<Float> ratios = new ArrayList<>();
                // Reads one float per part, so both sides must have the same number of parts.
                for (BodyPart ignored : BodyPart.values()) {
                    ratios.add(buffer.readFloat());
                }
                return new LimbIntegrity(ratios);
            });

    /**
     * One entry per `BodyPart`, in `ordinal()` order, whatever length was given. Missing or
     * non-finite entries count as whole, and every entry is clamped to 0..1.
     */
    public LimbIntegrity {
        List<Float> normal = new ArrayList<>();

        for (BodyPart part : BodyPart.values()) {
            float value = part.ordinal() < ratios.size() ? ratios.get(part.ordinal()) : 1F;
            // Example: [0.5, NaN, 2] becomes [0.5, 1, 1], and any remaining parts become 1.
            normal.add(Float.isFinite(value) ? Math.clamp(value, 0F, 1F) : 1F);
        }

        // The list is immutable, so `withRatio` works on a copy.
        ratios = List.copyOf(normal);
    }

    public float ratio(BodyPart part) {
        return ratios.get(part.ordinal());
    }

    public LimbIntegrity withRatio(BodyPart part, float ratio) {
        List<Float> next = new ArrayList<>(ratios);
        // No clamp here; the constructor clamps, so 0.2 - 0.5 is stored as 0.
        next.set(part.ordinal(), ratio);
        return new LimbIntegrity(next);
    }

    /**
     * Lowers a part's ratio by the damage divided by that part's maximum integrity. Non-finite or
     * non-positive amounts change nothing.
     */
    public LimbIntegrity damage(BodyPart part, float amount, float maxHealth) {
        if (!Float.isFinite(amount) || amount <= 0F) {
            return this;
        }
        // Example: 4 damage against a maximum integrity of 8 lowers the ratio by 0.5.
        return withRatio(part, ratio(part) - amount / part.maxIntegrity(maxHealth));
    }

    /**
     * Missing parts drop to zero; parts that have come back start whole.
     */
    public LimbIntegrity reconcile(LimbState old, LimbState now) {
        LimbIntegrity next = this;
        for (BodyPart part : BodyPart.values()) {
            // A part missing in the new state is set to 0 whatever the old state was.
            if (now.isMissing(part)) {
                next = next.withRatio(part, 0F);
            } else if (old.isMissing(part)) {
                next = next.withRatio(part, 1F);
            }
        }
        return next;
    }
}
