// Stand-in for the host class net.minecraft.client.resources.sounds.AbstractSoundInstance (not served by any registry): sound fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected float volume = 1.0F, pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping, relative;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;

    /**
     * The random source is ignored here; the game keeps it to pick the sound's variant.
     */
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this.sound = sound; this.source = source; }
    public double getX() { return x; }
    public double getZ() { return z; }
    public boolean isRelative() { return relative; }
}
