// Stand-in for the host class com.tacz.guns.api.TimelessAPI (not served by any registry).
package com.tacz.guns.api;

import com.tacz.guns.resource.index.CommonGunIndex;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class TimelessAPI {
    public static final Map<ResourceLocation, CommonGunIndex> GUN_INDEX = new HashMap<>();

    public static Set<Map.Entry<ResourceLocation, CommonGunIndex>> getAllCommonGunIndex() { return GUN_INDEX.entrySet(); }
}
