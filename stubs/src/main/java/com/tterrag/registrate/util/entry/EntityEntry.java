// Stand-in for the host class com.tterrag.registrate.util.entry.EntityEntry (not served by any registry).
package com.tterrag.registrate.util.entry;

import java.util.function.Function;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityEntry<T extends Entity> {
    private final Function<Level, T> factory;

    public EntityEntry(Function<Level, T> factory) { this.factory = factory; }
    public T create(Level level) { return factory.apply(level); }
}
