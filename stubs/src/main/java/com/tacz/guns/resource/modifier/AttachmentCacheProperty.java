// Stand-in for the host class com.tacz.guns.resource.modifier.AttachmentCacheProperty (not served by any registry).
package com.tacz.guns.resource.modifier;

import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.world.item.ItemStack;

public class AttachmentCacheProperty {
    public void eval(ItemStack gun, GunData data) {}
}
