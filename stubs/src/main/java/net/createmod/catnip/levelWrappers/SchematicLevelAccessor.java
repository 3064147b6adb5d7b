// Stand-in for the host class net.createmod.catnip.levelWrappers.SchematicLevelAccessor (not served by any registry).
package net.createmod.catnip.levelWrappers;

import java.util.List;
import net.minecraft.world.entity.Entity;

public interface SchematicLevelAccessor {
    List<Entity> getEntityList();
}
