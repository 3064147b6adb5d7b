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

    // One arm step, no motion: an empty arm visits an input that wants a visit (the point hands back what the arm then
    // holds) or takes from an input what an output would accept; a loaded arm puts its item into the outputs.
    @Override public void tick() {
        super.tick();
        if (level == null || level.isClientSide()) return;
        if (!heldItem.isEmpty()) {
            for (ArmInteractionPoint out : outputs) if (!heldItem.isEmpty()) heldItem = out.insert(this, heldItem, false);
        } else for (ArmInteractionPoint in : inputs) {
            if (!heldItem.isEmpty()) break;
            if (in.wantsVisit(this)) { heldItem = in.visit(this); break; }
            for (int slot = 0; slot < in.getSlotCount(this) && heldItem.isEmpty(); slot++) {
                ItemStack offer = in.extract(this, slot, 64, true);
                int taken = offer.isEmpty() ? 0 : outputs.stream().mapToInt(o -> offer.getCount() - o.insert(this, offer, true).getCount()).max().orElse(0);
                if (taken > 0) heldItem = in.extract(this, slot, taken, false);
            }
        }
        phase = heldItem.isEmpty() ? Phase.SEARCH_INPUTS : Phase.SEARCH_OUTPUTS;
        setChanged();
    }

    public enum Phase { SEARCH_INPUTS, MOVE_TO_INPUT, SEARCH_OUTPUTS, MOVE_TO_OUTPUT }
}
