package com.norlatix.mantis;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/// The mantis's synced posture. [action] is one of `IDLE`, `SLASH`, `CHARGE`, `CROSS`, `LEAP`;
/// [sequence] tells successive uses of the same action apart.
public record MantisState(boolean deployed, int action, int sequence) {
    public static final int IDLE = 0;
    public static final int SLASH = 1;
    public static final int CHARGE = 2;
    public static final int CROSS = 3;
    public static final int LEAP = 4;

    public static final MantisState RETRACTED = new MantisState(false, IDLE, 0);

    /**
     * Fields are written as deployed, action, sequence in that order. The action goes out as a
     * plain var-int and is not checked against the codes above.
     */
    public static final StreamCodec<ByteBuf, MantisState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, MantisState::deployed,
            ByteBufCodecs.VAR_INT, MantisState::action,
            ByteBufCodecs.VAR_INT, MantisState::sequence,
            MantisState::new);
}
