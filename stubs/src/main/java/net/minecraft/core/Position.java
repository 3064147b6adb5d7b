// Stand-in for the host class net.minecraft.core.Position (not served by any registry).
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
