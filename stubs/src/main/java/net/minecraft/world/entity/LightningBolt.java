// Stand-in for the host class net.minecraft.world.entity.LightningBolt: a bolt with the player who caused it.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public ServerPlayer getCause() { return cause; }
    public void setCause(ServerPlayer cause) { this.cause = cause; }
}
