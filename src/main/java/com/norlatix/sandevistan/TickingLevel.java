package com.norlatix.sandevistan;

import net.minecraft.server.level.ServerLevel;

/**
 * Keeps the server level being ticked per thread: enter sets it, exit clears it, and level returns
 * null outside that span.
 */
public final class TickingLevel {

    private static final ThreadLocal<ServerLevel> LEVEL = new ThreadLocal<>();

    public static void enter(final ServerLevel level) {
        LEVEL.set(level);
    }

    public static void exit() {
        LEVEL.remove();
    }

    public static ServerLevel level() {
        return LEVEL.get();
    }
}
