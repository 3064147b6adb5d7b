// Stand-in for the host class net.createmod.catnip.levelWrappers.WrappedClientLevel (not served by any registry).
package net.createmod.catnip.levelWrappers;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

public class WrappedClientLevel {
    public static ClientLevel of(Level level) { return null; }
}
