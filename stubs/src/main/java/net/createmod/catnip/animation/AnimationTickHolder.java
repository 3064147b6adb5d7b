// Stand-in for the host class net.createmod.catnip.animation.AnimationTickHolder (not served by any registry).
package net.createmod.catnip.animation;

import net.minecraft.world.level.Level;

public class AnimationTickHolder {
    public static float getRenderTime(Level level) { return level == null ? 0 : level.getGameTime(); }
}
