// Stand-in for the host class com.mrcrayfish.guns.event.GunFireEvent (not served by any registry).
package com.mrcrayfish.guns.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class GunFireEvent extends Event {
    private final Player player;

    protected GunFireEvent(Player player) { this.player = player; }
    public Player getEntity() { return player; }

    public static class Pre extends GunFireEvent implements ICancellableEvent {
        public Pre(Player player) { super(player); }
    }
}
