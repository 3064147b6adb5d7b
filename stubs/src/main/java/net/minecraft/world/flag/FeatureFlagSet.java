// Stand-in for the host class net.minecraft.world.flag.FeatureFlagSet (not served by any registry).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
