// Stand-in for the host class net.geforcemods.securitycraft.api.IModuleInventory (not served by any registry).
package net.geforcemods.securitycraft.api;

import net.minecraft.world.entity.Entity;

public interface IModuleInventory {
    default boolean isAllowed(Entity entity) { return false; }
}
