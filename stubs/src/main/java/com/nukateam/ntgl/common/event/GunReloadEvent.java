// Stand-in for the host class com.nukateam.ntgl.common.event.GunReloadEvent (not served by any registry).
package com.nukateam.ntgl.common.event;

import com.nukateam.ntgl.common.data.WeaponData;
import net.neoforged.bus.api.Event;

public abstract class GunReloadEvent extends Event {
    private final WeaponData data;

    protected GunReloadEvent(WeaponData data) { this.data = data; }
    public WeaponData getData() { return data; }

    public static class Pre extends GunReloadEvent { public Pre(WeaponData data) { super(data); } }
    public static class Post extends GunReloadEvent { public Post(WeaponData data) { super(data); } }
}
