// Stand-in for the host class net.geforcemods.securitycraft.entity.camera.SecurityCamera (not served by any registry).
package net.geforcemods.securitycraft.entity.camera;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class SecurityCamera extends Entity {
    protected SecurityCamera(EntityType<?> type, Level level) { super(type, level); }
    /**
     * Does nothing here, unlike SecurityCraft.
     */
    public void stopViewing(ServerPlayer player) {}
}
