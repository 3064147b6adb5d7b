// Stand-in for the host class com.simibubi.create.content.contraptions.AbstractContraptionEntity (not served by any registry).
package com.simibubi.create.content.contraptions;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    public Contraption contraption;
    public UUID controllingPlayer;

    public AbstractContraptionEntity(EntityType<?> type, Level level) { super(type, level); }
    public Contraption getContraption() { return contraption; }
    public Optional<UUID> getControllingPlayer() { return Optional.ofNullable(controllingPlayer); }
    public void applyLocalTransforms(PoseStack stack, float partialTicks) {}
    public void setBlock(BlockPos localPos, StructureTemplate.StructureBlockInfo info) { contraption.getBlocks().put(localPos, info); }
    /**
     * Only shifts the vector by the current position here, whereas the public class also applies
     * the contraption's rotation and interpolates with partialTicks.
     */
    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) { return localVec.add(position()); }
}
