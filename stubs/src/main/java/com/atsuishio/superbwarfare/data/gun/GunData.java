// Stand-in for the host class com.atsuishio.superbwarfare.data.gun.GunData (not served by any registry).
package com.atsuishio.superbwarfare.data.gun;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.item.ItemStack;

public class GunData {
    public final AtomicInteger ammo = new AtomicInteger();
    private final ItemStack stack;
    private FireModeInfo fireMode = new FireModeInfo("Semi");

    public GunData(ItemStack stack) { this.stack = stack; }
    public ItemStack stack() { return stack; }
    public FireModeInfo selectedFireModeInfo() { return fireMode; }
    public boolean canShoot(Object ammoSupplier) { return ammo.get() > 0; }

    public static class FireModeInfo {
        public final String name;

        public FireModeInfo(String name) { this.name = name; }
    }
}
