/*
 * An accessor on Create's ControlledContraptionEntity returns its stored controllerPos field. With
 * remap = false, the field name is used as written.
 */
package com.norlatix.mixin;

import com.simibubi.create.content.contraptions.ControlledContraptionEntity;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Reads the controller position of a controlled contraption.
@Mixin(value = ControlledContraptionEntity.class, remap = false)
public interface SandevistanControlledContraptionAccessor {
    @Accessor("controllerPos")
    BlockPos chrome$controllerPosition();
}
