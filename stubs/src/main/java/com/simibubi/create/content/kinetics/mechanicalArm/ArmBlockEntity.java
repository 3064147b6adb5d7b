// Stand-in for the host class com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity (not served by any registry).
package com.simibubi.create.content.kinetics.mechanicalArm;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.ArrayList;
import java.util.List;
import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ArmBlockEntity extends KineticBlockEntity {
    public List<ArmInteractionPoint> inputs = new ArrayList<>(), outputs = new ArrayList<>();
    public ListTag interactionPointTag;
    public ItemStack heldItem = ItemStack.EMPTY;
    public Phase phase = Phase.SEARCH_INPUTS;
    public int chasedPointIndex = -1;
    public float chasedPointProgress;
    public LerpedFloat baseAngle = LerpedFloat.linear(), lowerArmAngle = LerpedFloat.linear(),
            upperArmAngle = LerpedFloat.linear(), headAngle = LerpedFloat.linear();

    public ArmBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    public static int getRange() { return 5; }

    public enum Phase { SEARCH_INPUTS, MOVE_TO_INPUT, SEARCH_OUTPUTS, MOVE_TO_OUTPUT }
}
