// Stand-in for the host class net.minecraft.client.renderer.entity.ThrownItemRenderer (not served by any registry): draws a thrown item (nothing here).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    public ThrownItemRenderer(EntityRendererProvider.Context context) { super(context); }
}
