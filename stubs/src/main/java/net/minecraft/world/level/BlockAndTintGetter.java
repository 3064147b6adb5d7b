// Stand-in for the host interface net.minecraft.world.level.BlockAndTintGetter (not served by any registry).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BlockAndTintGetter extends BlockGetter {
    default ModelData getModelData(BlockPos pos) { return ModelData.EMPTY; }
}
