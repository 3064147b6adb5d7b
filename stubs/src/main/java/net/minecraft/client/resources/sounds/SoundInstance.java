// Stand-in for the host class net.minecraft.client.resources.sounds.SoundInstance (not served by any registry): a sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }
    double getX();
    double getZ();
    boolean isRelative();

    enum Attenuation { NONE, LINEAR }
}
