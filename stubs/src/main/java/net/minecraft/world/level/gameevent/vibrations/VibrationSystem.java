// Stand-in for the host interface net.minecraft.world.level.gameevent.vibrations.VibrationSystem (not served by any registry).
package net.minecraft.world.level.gameevent.vibrations;

public interface VibrationSystem {
    class Listener {
    }
}
