// Stand-in for the host class net.minecraft.client.resources.sounds.SimpleSoundInstance (not served by any registry): a plain sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        super(sound, source, RandomSource.create());
        // Every instance is relative and unattenuated here, as only UI sounds are in the game.
        this.volume = volume; this.pitch = pitch; this.relative = true; this.attenuation = SoundInstance.Attenuation.NONE;
    }
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) { return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch); }
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 0.25F); }
}
