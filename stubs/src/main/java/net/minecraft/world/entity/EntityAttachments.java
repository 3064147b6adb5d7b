// Stand-in for the host class net.minecraft.world.entity.EntityAttachments: attachment points (kept opaque).
package net.minecraft.world.entity;

public final class EntityAttachments {
    public static EntityAttachments createDefault(float width, float height) { return new EntityAttachments(); }
}
