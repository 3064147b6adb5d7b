// Stand-in for the host class com.tacz.guns.resource.pojo.data.gun.ExplosionData (not served by any registry).
package com.tacz.guns.resource.pojo.data.gun;

public class ExplosionData {
    public boolean explode;

    public boolean isExplode() { return explode; }
}
