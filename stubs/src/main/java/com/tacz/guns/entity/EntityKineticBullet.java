// Stand-in for the host class com.tacz.guns.entity.EntityKineticBullet (not served by any registry).
package com.tacz.guns.entity;

import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityKineticBullet extends Projectile {
    public EntityKineticBullet(Level level, LivingEntity shooter, ItemStack gun, ResourceLocation ammoId, ResourceLocation gunId, boolean tracer, GunData gunData, BulletData bulletData) {
        // Only the owner is kept, whereas the public class also applies the gun and bullet data.
        super(null, level);
        setOwner(shooter);
    }
}
