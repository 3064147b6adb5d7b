// Stand-in for the host class net.minecraft.world.entity.TamableAnimal: a mob that can be tamed by an owner.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob implements OwnableEntity {
    private UUID owner;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean isTame() { return owner != null; }
    public void setOwnerUUID(UUID owner) { this.owner = owner; }
    @Override public UUID getOwnerUUID() { return owner; }
}
