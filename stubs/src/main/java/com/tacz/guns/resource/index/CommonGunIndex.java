// Stand-in for the host class com.tacz.guns.resource.index.CommonGunIndex (not served by any registry).
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

public class CommonGunIndex {
    private final GunData gunData;

    public CommonGunIndex(GunData gunData) { this.gunData = gunData; }
    public GunData getGunData() { return gunData; }
}
