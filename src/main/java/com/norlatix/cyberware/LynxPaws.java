/*
 * Decides whether Lynx Paws stealth applies to an entity by tracing it to a player: the player
 * directly, a projectile's or dropped item's owner, or the player controlling a mount.
 */
package com.norlatix.cyberware;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/** Source policy for Lynx Paws' stealth: whether an entity traces back to a player wearing them. */
public final class LynxPaws {
    /**
     * Checks run in order: the entity itself, then projectile owner, item owner and controlling
     * passenger. The first match decides the result, and a null source returns false.
     */
    public static boolean silences(Entity source) {
        if (source instanceof Player player) return Implant.LYNX_PAWS.active(player);
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof Player owner) {
            return Implant.LYNX_PAWS.active(owner);
        }
        if (source instanceof ItemEntity item && item.getOwner() instanceof Player owner) {
            return Implant.LYNX_PAWS.active(owner);
        }
        return source != null && source.getControllingPassenger() instanceof Player rider
                && Implant.LYNX_PAWS.active(rider);
    }
}
