// Stand-in for the host class net.irisshaders.iris.pathways.HandRenderer (not served by any registry).
package net.irisshaders.iris.pathways;

import net.minecraft.world.item.ItemStack;

public class HandRenderer {
    public static final HandRenderer INSTANCE = new HandRenderer();

    public boolean isRenderingSolid() { return true; }
    public boolean isHandTranslucent(ItemStack stack) { return false; }
}
