// Stand-in for the host class net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher (not served by any registry): the block entity renderers (none are baked here).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) { return null; }
}
