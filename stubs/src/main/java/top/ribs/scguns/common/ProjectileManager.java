// Stand-in for the host class top.ribs.scguns.common.ProjectileManager (not served by any registry).
package top.ribs.scguns.common;

import top.ribs.scguns.entity.projectile.ProjectileEntity;
import top.ribs.scguns.item.GunItem;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ProjectileManager {
    private static final ProjectileManager INSTANCE = new ProjectileManager();
    public final Map<ResourceLocation, IProjectileFactory> factories = new HashMap<>();

    public static ProjectileManager getInstance() { return INSTANCE; }
    /**
     * Gives null for an unregistered item here, whereas the gun mod falls back to its default
     * projectile factory.
     */
    public IProjectileFactory getFactory(ResourceLocation item) { return factories.get(item); }

    public interface IProjectileFactory {
        ProjectileEntity create(Level level, LivingEntity shooter, ItemStack weapon, GunItem item, Gun modifiedGun);
    }
}
