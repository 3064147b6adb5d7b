// Stand-in for the host class net.minecraft.world.entity.item.ItemEntity: a dropped item stack.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { this(EntityType.ITEM, level); setPos(x, y, z); item = stack; }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setThrower(Entity entity) { thrower = entity.getUUID(); }
    public Entity getOwner() { return thrower == null || !(level() instanceof net.minecraft.server.level.ServerLevel server) ? null : server.getEntity(thrower); }
    /**
     * An empty body here; the host's item entity sets a ten-tick pickup delay.
     */
    public void setDefaultPickUpDelay() {}
}
