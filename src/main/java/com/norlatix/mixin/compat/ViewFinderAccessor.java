/*
 * Exposes the view finder block's static startViewing, so other code can start a player viewing
 * through a given view finder block entity at a position.
 */
package com.norlatix.mixin.compat;

import net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

@Pseudo
@Mixin(targets = "net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlock")
public interface ViewFinderAccessor {

    /**
     * Mixin replaces this body with a call to the real method, so the throw runs only if the
     * invoker was not applied.
     */
    @Invoker("startViewing")
    static void chrome$startViewing(ViewFinderBlockEntity entity, BlockPos pos, ServerPlayer player) {
        throw new AssertionError();
    }
}
