// Stand-in for the host class net.minecraft.client.model.geom.EntityModelSet (not served by any registry): bakes the player layers.
package net.minecraft.client.model.geom;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        return LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, layer == ModelLayers.PLAYER_SLIM), 64, 64).bakeRoot();
    }
}
