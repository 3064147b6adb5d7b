// Stand-in for the host class com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld (not served by any registry).
package com.simibubi.create.foundation.virtualWorld;

import net.minecraft.world.level.BlockAndTintGetter;

public abstract class VirtualRenderWorld implements BlockAndTintGetter {
}
