// Stand-in for the host class net.createmod.ponder.api.level.PonderLevel (not served by any registry).
package net.createmod.ponder.api.level;

import java.util.ArrayList;
import java.util.List;
import net.createmod.catnip.levelWrappers.SchematicLevelAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class PonderLevel extends Level implements SchematicLevelAccessor {
    protected final List<Entity> entities = new ArrayList<>();

    protected PonderLevel(ResourceKey<Level> dimension) { super(dimension, true); }
    @Override public List<Entity> getEntityList() { return entities; }
}
