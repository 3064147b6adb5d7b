// Stand-in for the host class com.atsuishio.superbwarfare.api.event.ReloadEvent (not served by any registry).
package com.atsuishio.superbwarfare.api.event;

import com.atsuishio.superbwarfare.data.gun.GunData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class ReloadEvent extends Event {
    private final Entity entity;
    private final ItemStack stack;
    private final GunData data;

    protected ReloadEvent(Entity entity, ItemStack stack, GunData data) { this.entity = entity; this.stack = stack; this.data = data; }
    public Entity getEntity() { return entity; }
    public ItemStack getStack() { return stack; }
    public GunData getData() { return data; }

    public static class Pre extends ReloadEvent { public Pre(Entity entity, ItemStack stack, GunData data) { super(entity, stack, data); } }
    public static class Post extends ReloadEvent { public Post(Entity entity, ItemStack stack, GunData data) { super(entity, stack, data); } }
}
