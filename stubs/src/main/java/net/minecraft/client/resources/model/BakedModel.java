// Stand-in for the host class net.minecraft.client.resources.model.BakedModel (not served by any registry): a baked model's quads and render types.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    BakedModel EMPTY = new BakedModel() {};

    /**
     * Here every model yields no quads, whereas the game's models return their baked faces.
     */
    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType type) { return List.of(); }
    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) { return data; }
    default List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) { return List.of(); }
}
