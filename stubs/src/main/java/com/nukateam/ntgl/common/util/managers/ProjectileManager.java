// Stand-in for the host class com.nukateam.ntgl.common.util.managers.ProjectileManager (not served by any registry).
package com.nukateam.ntgl.common.util.managers;

import com.nukateam.ntgl.common.data.WeaponData;
import com.nukateam.ntgl.common.foundation.entity.ProjectileEntity;
import net.minecraft.world.level.Level;

public class ProjectileManager {
    private static final ProjectileManager INSTANCE = new ProjectileManager();

    public static ProjectileManager getInstance() { return INSTANCE; }
    public IProjectileFactory getFactory(WeaponData data) { return null; }

    public interface IProjectileFactory {
        ProjectileEntity create(Level level, WeaponData data);
    }
}
