// Stand-in for the host class top.ribs.scguns.item.SwarmBombItem (not served by any registry).
package top.ribs.scguns.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import top.ribs.scguns.entity.throwable.ThrowableItemEntity;

public class SwarmBombItem extends Item {
    public SwarmBombItem(Properties properties) { super(properties); }
    /**
     * Returns null here instead of a thrown entity.
     */
    public ThrowableItemEntity create(Level level, LivingEntity thrower, int timeLeft) { return null; }
}
