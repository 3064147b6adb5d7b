// Stand-in for the host class net.minecraft.client.renderer.entity.LivingEntityRenderer (not served by any registry): a model renderer with its layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model) { super(context); this.model = model; }
    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }
    @Override public M getModel() { return model; }
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlay) {
        // Always no overlay here, ignoring both arguments; the game encodes the hurt tint and
        // whiteOverlay.
        return OverlayTexture.NO_OVERLAY;
    }
}
