// Stand-in for the host class top.ribs.scguns.entity.throwable.ThrowableItemEntity (not served by any registry).
package top.ribs.scguns.entity.throwable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ThrowableItemEntity extends Projectile {
    public ThrowableItemEntity(EntityType<? extends Projectile> type, Level level) { super(type, level); }
}
