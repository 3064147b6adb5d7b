// Stand-in for the host class com.mrcrayfish.guns.common.ProjectileManager (not served by any registry).
package com.mrcrayfish.guns.common;

import com.mrcrayfish.guns.entity.ProjectileEntity;
import com.mrcrayfish.guns.item.GunItem;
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
     * An unregistered item gives null here, where the gun mod falls back to a default factory.
     */
    public IProjectileFactory getFactory(ResourceLocation item) { return factories.get(item); }

    public interface IProjectileFactory {
        ProjectileEntity create(Level level, LivingEntity shooter, ItemStack weapon, GunItem item, Gun modifiedGun);
    }
}
