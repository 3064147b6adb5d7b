// Stand-in for NeoForge net.neoforged.neoforge.event.entity.player.PlayerEvent: events about a player.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public abstract class PlayerEvent extends LivingEvent {
    private final Player player;
    protected PlayerEvent(Player player) { super(player); this.player = player; }
    public Player getEntity() { return player; }

    public static class Clone extends PlayerEvent {
        private final Player original;
        private final boolean wasDeath;
        public Clone(Player player, Player original, boolean wasDeath) { super(player); this.original = original; this.wasDeath = wasDeath; }
        public Player getOriginal() { return original; }
        public boolean isWasDeath() { return wasDeath; }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent { public PlayerLoggedInEvent(Player player) { super(player); } }
    public static class PlayerLoggedOutEvent extends PlayerEvent { public PlayerLoggedOutEvent(Player player) { super(player); } }

    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player) { super(player); }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final ResourceKey<Level> from;
        /**
         * Only the dimension left is kept; NeoForge's event also gives the destination through
         * getTo.
         */
        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> from) { super(player); this.from = from; }
        public ResourceKey<Level> getFrom() { return from; }
    }

    public static class BreakSpeed extends PlayerEvent implements ICancellableEvent {
        private float newSpeed;
        /**
         * Only a changeable speed is kept; NeoForge's BreakSpeed also gives the original speed,
         * the block state and its position.
         */
        public BreakSpeed(Player player, float originalSpeed) { super(player); newSpeed = originalSpeed; }
        public float getNewSpeed() { return newSpeed; }
        public void setNewSpeed(float speed) { newSpeed = speed; }
    }
}
