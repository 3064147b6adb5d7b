// Stand-in for the host class de.maxhenkel.corpse.entities.CorpseEntity (not served by any registry).
package de.maxhenkel.corpse.entities;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class CorpseEntity extends Entity {
    protected CorpseEntity(EntityType<?> type, Level level) { super(type, level); }
}
