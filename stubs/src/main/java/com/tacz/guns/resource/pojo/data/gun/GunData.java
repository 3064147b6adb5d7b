// Stand-in for the host class com.tacz.guns.resource.pojo.data.gun.GunData (not served by any registry).
package com.tacz.guns.resource.pojo.data.gun;

import net.minecraft.resources.ResourceLocation;

public class GunData {
    public ResourceLocation ammoId;
    public BulletData bulletData = new BulletData();

    public ResourceLocation getAmmoId() { return ammoId; }
    public BulletData getBulletData() { return bulletData; }
}
