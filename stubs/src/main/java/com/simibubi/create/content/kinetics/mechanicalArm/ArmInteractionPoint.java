// Stand-in for the host class com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint (not served by any registry).
package com.simibubi.create.content.kinetics.mechanicalArm;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ArmInteractionPoint {
    protected final ArmInteractionPointType type;
    protected Level level;
    protected final BlockPos pos;
    protected BlockState cachedState;

    public ArmInteractionPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) { this.type = type; this.level = level; this.pos = pos; this.cachedState = state; }
    public BlockPos getPos() { return pos; }
    public boolean isValid() { return type.canCreatePoint(level, pos, level.getBlockState(pos)); }
    protected Vec3 getInteractionPositionVector() { return Vec3.atCenterOf(pos); }
    public ArmAngleTarget getTargetAngles(BlockPos armPos, boolean ceiling) { return new ArmAngleTarget(armPos, getInteractionPositionVector(), Direction.DOWN, ceiling); }
    protected Container container() { return level.getBlockEntity(pos) instanceof Container c ? c : null; }
    public int getSlotCount(ArmBlockEntity arm) { Container c = container(); return c == null ? 0 : c.getContainerSize(); }

    /**
     * Puts the whole stack into the first empty slot or hands it back untouched, never merging
     * into a matching partial stack or honouring stack limits as the public class's item-handler
     * insertion does.
     */
    public ItemStack insert(ArmBlockEntity arm, ItemStack stack, boolean simulate) {
        Container c = container();
        for (int i = 0; c != null && !stack.isEmpty() && i < c.getContainerSize(); i++) {
            if (!c.getItem(i).isEmpty()) continue;
            if (!simulate) c.setItem(i, stack.copy());
            return ItemStack.EMPTY;
        }
        return stack;
    }

    public ItemStack extract(ArmBlockEntity arm, int slot, int amount, boolean simulate) {
        Container c = container();
        if (c == null || slot < 0 || slot >= c.getContainerSize()) return ItemStack.EMPTY;
        ItemStack in = c.getItem(slot), out = in.copyWithCount(Math.min(amount, in.getCount()));
        if (!simulate && !out.isEmpty()) c.setItem(slot, in.copyWithCount(in.getCount() - out.getCount()));
        return out;
    }

    public boolean wantsVisit(ArmBlockEntity arm) { return false; }
    public ItemStack visit(ArmBlockEntity arm) { return ItemStack.EMPTY; }
}
