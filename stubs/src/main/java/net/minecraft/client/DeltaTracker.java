// Stand-in for the host class net.minecraft.client.DeltaTracker (not served by any registry): the frame's partial tick.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = ignore -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean ignoreFreeze);

    class Timer implements DeltaTracker {
        public float partialTick;

        @Override public float getGameTimeDeltaPartialTick(boolean ignoreFreeze) { return partialTick; }
    }
}
