// Stand-in for the host class com.simibubi.create.content.contraptions.Contraption (not served by any registry).
package com.simibubi.create.content.contraptions;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ClientContraption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import org.apache.commons.lang3.tuple.MutablePair;

public class Contraption {
    /**
     * Nothing here fills this map, whereas Create fills it when assembling.
     */
    private final Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();
    private final List<MutablePair<StructureBlockInfo, MovementContext>> actors = new ArrayList<>();
    private ClientContraption client;

    public Map<BlockPos, StructureBlockInfo> getBlocks() { return blocks; }
    public List<MutablePair<StructureBlockInfo, MovementContext>> getActors() { return actors; }
    public boolean isHiddenInPortal(BlockPos localPos) { return false; }
    public ClientContraption getOrCreateClientContraptionLazy() { return client == null ? client = new ClientContraption() : client; }
}
