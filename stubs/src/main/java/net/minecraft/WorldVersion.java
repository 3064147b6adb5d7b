// Stand-in for the host interface net.minecraft.WorldVersion: the game version.
package net.minecraft;

public interface WorldVersion {
    String getName();
}
