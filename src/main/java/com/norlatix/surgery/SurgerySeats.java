/*
 * Finds the SurgerySeat entities whose bounding boxes intersect an area, filtering a schematic
 * level's full entity list by hand or letting a live level run the lookup.
 */
package com.norlatix.surgery;

import java.util.List;

import net.createmod.catnip.levelWrappers.SchematicLevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class SurgerySeats {

    /** The seats inside a body area — live levels and schematic levels take different paths. */
    public static List<SurgerySeat> in(Level level, AABB area) {
        if (level instanceof SchematicLevelAccessor schematic) {
            return schematic.getEntityList().stream()
                .filter(SurgerySeat.class::isInstance)
                .map(SurgerySeat.class::cast)
                .filter(seat -> seat.isAlive() && area.intersects(seat.getBoundingBox()))
                .toList();
        }
        // Here the level's own class-and-area query does all the filtering, with no separate
        // isAlive check.
        return level.getEntitiesOfClass(SurgerySeat.class, area);
    }
}
