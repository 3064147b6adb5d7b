// Stand-in for the host class net.minecraft.client.resources.sounds.EntityBoundSoundInstance (not served by any registry): a sound following an entity.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public class EntityBoundSoundInstance extends AbstractTickableSoundInstance {
    private final Entity entity;

    public EntityBoundSoundInstance(SoundEvent sound, SoundSource source, Entity entity) {
        super(sound, source, RandomSource.create());
        this.entity = entity;
    }
    @Override public void tick() {}
}
