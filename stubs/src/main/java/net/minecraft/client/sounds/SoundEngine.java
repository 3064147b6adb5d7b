// Stand-in for the host class net.minecraft.client.sounds.SoundEngine (not served by any registry): mixin target only; plays nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    private float calculatePitch(SoundInstance sound) { return 1.0F; }
}
