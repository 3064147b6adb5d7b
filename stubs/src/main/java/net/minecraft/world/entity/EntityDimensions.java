// Stand-in for the host class net.minecraft.world.entity.EntityDimensions: an entity's size and eye height.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height, float eyeHeight, EntityAttachments attachments, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, EntityAttachments.createDefault(width, height), false); }
}
