// Stand-in for the host class com.simibubi.create.api.behaviour.movement.MovementBehaviour (not served by any registry).
package com.simibubi.create.api.behaviour.movement;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public interface MovementBehaviour {
    Registry REGISTRY = new Registry();

    default void renderInContraption(MovementContext context, VirtualRenderWorld world, ContraptionMatrices matrices, MultiBufferSource buffer) {}

    final class Registry {
        /**
         * Gives null for every state in this stub, unlike the public registry, which returns the
         * behaviour registered for the block.
         */
        public MovementBehaviour get(BlockState state) { return null; }
    }
}
