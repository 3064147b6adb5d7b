// Stand-in for the host class net.minecraft.client.renderer.LevelRenderer (not served by any registry): renders nothing.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) { return LightTexture.FULL_BRIGHT; }
    public void needsUpdate() {}
}
