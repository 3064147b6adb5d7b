// Stand-in for the host record net.minecraft.world.level.gameevent.GameEvent (not served by any registry).
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public record GameEvent(int notificationRadius) {
    public record Context(Entity sourceEntity, BlockState affectedState) {
    }
}
