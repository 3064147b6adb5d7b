package com.norlatix.body;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Bitmask over {@link BodyPart}. Removing a part takes its whole subtree with it.
 */
public record LimbState(int missingMask) {

    /**
     * One bit per BodyPart ordinal. With n parts this is 2^n - 1.
     */
    public static final int ALL_MASK = (1 << BodyPart.values().length) - 1;
    public static final LimbState INTACT = new LimbState(0);

    /**
     * This still passes through the constructor, so ALL_MASK and subtree expansion apply to it.
     */
    public static final LimbState CORE = new LimbState(255);

    public static final Codec<LimbState> CODEC = Codec.INT.xmap(LimbState::new, LimbState::missingMask);
    public static final StreamCodec<ByteBuf, LimbState> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(LimbState::new, LimbState::missingMask);

    public LimbState {
        // Drops bits beyond the known parts so a decoded int cannot set unknown ones.
        missingMask &= ALL_MASK;
        // A missing part takes its subtree with it.
        for (BodyPart p : BodyPart.values())
            if ((missingMask & p.bit()) != 0) missingMask |= p.subtreeMask();
    }

    public boolean isMissing(BodyPart part) {
        return (missingMask & part.bit()) != 0;
    }

    public LimbState remove(BodyPart part) {
        return new LimbState(missingMask | part.subtreeMask());
    }

    public LimbState restore(BodyPart part) {
        // With the parent missing, the constructor would re-add this part through the parent's
        // subtree, so the request is refused.
        if (part.parent() != null && isMissing(part.parent()))
            throw new IllegalStateException("Restore " + part.parent().key() + " first");
        return new LimbState(missingMask & ~part.subtreeMask());
    }

    /** Brings back only the torso bit; parts below it are left as they were. */
    public LimbState restoreTorso() {
        return new LimbState(missingMask & ~BodyPart.BODY.bit());
    }
}
