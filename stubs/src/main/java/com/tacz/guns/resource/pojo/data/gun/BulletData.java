// Stand-in for the host class com.tacz.guns.resource.pojo.data.gun.BulletData (not served by any registry).
package com.tacz.guns.resource.pojo.data.gun;

public class BulletData {
    public ExplosionData explosionData;
    public float speed;

    public ExplosionData getExplosionData() { return explosionData; }
    public float getSpeed() { return speed; }
}
