// Stand-in for the host class com.simibubi.create.content.contraptions.ControlledContraptionEntity (not served by any registry).
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ControlledContraptionEntity extends AbstractContraptionEntity {
    protected BlockPos controllerPos;

    public ControlledContraptionEntity(EntityType<?> type, Level level) { super(type, level); }
}
