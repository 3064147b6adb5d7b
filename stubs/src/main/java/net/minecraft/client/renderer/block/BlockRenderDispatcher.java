// Stand-in for the host class net.minecraft.client.renderer.block.BlockRenderDispatcher (not served by any registry): block models; draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    /**
     * Always the empty model here; the game looks up the state's baked model.
     */
    public BakedModel getBlockModel(BlockState state) { return BakedModel.EMPTY; }
    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay, ModelData data, RenderType type) {}
}
