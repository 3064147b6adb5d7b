/*
 * Mixin accessor giving read and write access to the private speedOld, speed and position fields
 * of WalkAnimationState, so other code can read or overwrite the walk animation between ticks.
 */
package com.norlatix.mixin.client;

import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the walk animation's speed and position fields. */
@Mixin(WalkAnimationState.class)
public interface LimbAnimatorAccessor {

    @Accessor("speedOld") float chrome$getPreviousSpeed();
    @Accessor("speedOld") void chrome$setPreviousSpeed(float value);

    @Accessor("speed") float chrome$speed();
    @Accessor("speed") void chrome$setSpeed(float value);

    @Accessor("position") float chrome$getPosition();
    @Accessor("position") void chrome$setPos(float value);
}
