// Stand-in for the host class dev.ryanhcode.sable.companion.math.BoundingBox3d (not served by any registry).
package dev.ryanhcode.sable.companion.math;

public record BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
}
