// Stand-in for the host class net.minecraft.world.entity.projectile.windcharge.WindCharge: a thrown wind charge.
package net.minecraft.world.entity.projectile.windcharge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class WindCharge extends Projectile {
    public WindCharge(EntityType<? extends WindCharge> type, Level level) { super(type, level); }
    public WindCharge(Player player, Level level, double x, double y, double z) { this(EntityType.WIND_CHARGE, level); setOwner(player); setPos(x, y, z); }
}
