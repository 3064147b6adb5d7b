// Stand-in for the host class net.minecraft.client.multiplayer.ClientLevel (not served by any registry): the client's level and the players in it.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() { super(Level.OVERWORLD, true); }
    public Iterable<Entity> entitiesForRendering() { return entities.stream().filter(e -> !e.isRemoved()).toList(); }
    @Override public List<AbstractClientPlayer> players() {
        return entities.stream().filter(e -> e instanceof AbstractClientPlayer && !e.isRemoved()).map(AbstractClientPlayer.class::cast).toList();
    }
}
