// Stand-in for the host class net.minecraft.client.renderer.culling.Frustum (not served by any registry): sees everything.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) { return true; }
}
