package com.norlatix.sandevistan;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Decides whether a position's clock advances this tick: the server asks Sandevistan, while the
 * client asks an installed ClientClock.
 */
public final class TimeDilation {

    public static ClientClock client;

    public static boolean advance(final Level level, final BlockPos pos) {
        // With no client clock installed, the client always advances.
        return level.isClientSide ? client == null || client.advance(pos) : Sandevistan.shouldAdvance(level, pos);
    }

    public interface ClientClock {
        boolean advance(BlockPos pos);
    }
}
