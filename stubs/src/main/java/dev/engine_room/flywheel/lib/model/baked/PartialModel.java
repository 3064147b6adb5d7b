// Stand-in for the host class dev.engine_room.flywheel.lib.model.baked.PartialModel (not served by any registry).
package dev.engine_room.flywheel.lib.model.baked;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

/**
 * Nothing sets bakedModel, so get gives null, while Flywheel fills it in when models bake.
 */
public class PartialModel {
    public final ResourceLocation modelLocation;
    protected BakedModel bakedModel;

    protected PartialModel(ResourceLocation modelLocation) { this.modelLocation = modelLocation; }
    public static PartialModel of(ResourceLocation modelLocation) { return new PartialModel(modelLocation); }
    public BakedModel get() { return bakedModel; }
}
