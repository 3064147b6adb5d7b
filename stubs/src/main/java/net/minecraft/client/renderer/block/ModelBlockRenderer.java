// Stand-in for the host class net.minecraft.client.renderer.block.ModelBlockRenderer (not served by any registry): draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Both methods are empty in this stub and write no vertices, unlike the game's block renderer.
 */
public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer buffer, BlockState state, BakedModel model, float r, float g, float b,
            int light, int overlay, ModelData data, RenderType type) {}
    public void tesselateBlock(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack pose, VertexConsumer buffer,
            boolean cull, RandomSource random, long seed, int overlay, ModelData data, RenderType type) {}
}
