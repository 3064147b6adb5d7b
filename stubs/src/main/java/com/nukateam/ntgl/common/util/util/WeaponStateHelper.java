// Stand-in for the host class com.nukateam.ntgl.common.util.util.WeaponStateHelper (not served by any registry).
package com.nukateam.ntgl.common.util.util;

import com.nukateam.ntgl.common.data.WeaponData;
import net.minecraft.resources.ResourceLocation;

public class WeaponStateHelper {
    public static int getAmmoCount(WeaponData data) { return data.ammoCount; }
    public static void setCurrentAmmo(WeaponData data, ResourceLocation ammo) {}
}
