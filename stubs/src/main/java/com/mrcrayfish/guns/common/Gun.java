// Stand-in for the host class com.mrcrayfish.guns.common.Gun (not served by any registry).
package com.mrcrayfish.guns.common;

import net.minecraft.resources.ResourceLocation;

public class Gun {
    public final Projectile projectile = new Projectile();

    public Projectile getProjectile() { return projectile; }

    public static class Projectile {
        public ResourceLocation item;
        public double speed;

        public ResourceLocation getItem() { return item; }
        public double getSpeed() { return speed; }
    }
}
