// Stand-in for the host class net.minecraft.SharedConstants: game constants.
package net.minecraft;

public class SharedConstants {
    public static WorldVersion getCurrentVersion() { return () -> "1.21.1"; }
}
