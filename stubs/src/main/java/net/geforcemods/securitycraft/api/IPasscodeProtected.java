// Stand-in for the host class net.geforcemods.securitycraft.api.IPasscodeProtected (not served by any registry).
package net.geforcemods.securitycraft.api;

import net.minecraft.world.entity.player.Player;

public interface IPasscodeProtected {
    void activate(Player player);
}
