// Stand-in for the host class net.minecraft.world.entity.vehicle.MinecartTNT: a TNT minecart that can be primed.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartTNT extends Entity {
    private int fuse = -1;

    public MinecartTNT(EntityType<? extends MinecartTNT> type, Level level) { super(type, level); }

    public void primeFuse() { fuse = 80; }
    public boolean isPrimed() { return fuse > -1; }
}
