// Stand-in for the host class com.simibubi.create.content.contraptions.render.ClientContraption (not served by any registry).
package com.simibubi.create.content.contraptions.render;

import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientContraption {
    public final List<BlockEntity> renderedBlockEntityView = new ArrayList<>();

    public VirtualRenderWorld getRenderLevel() { return null; }
    public int structureVersion() { return 0; }
}
