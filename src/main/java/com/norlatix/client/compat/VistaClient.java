/*
 * Hands control of a Vista view finder to the client and takes it back again.
 */
package com.norlatix.client.compat;

import net.mehvahdjukaar.vista.client.ViewFinderController;
import net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Starts and stops controlling a Vista view finder. */
public final class VistaClient {
    public static void stop() {
        // Stopping is skipped when no view finder is being controlled.
        if (ViewFinderController.isActive()) ViewFinderController.stopControlling();
    }

    public static void start(Level level, BlockPos pos) {
        // Control starts only if the block entity at pos is a view finder; otherwise nothing
        // happens.
        if (level.getBlockEntity(pos) instanceof ViewFinderBlockEntity finder) {
            ViewFinderController.startControlling(finder);
        }
    }
}
