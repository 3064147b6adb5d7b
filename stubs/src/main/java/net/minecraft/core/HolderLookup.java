// Stand-in for the host class net.minecraft.core.HolderLookup (not served by any registry).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
