package com.norlatix.surgery;

import com.norlatix.mixin.ArmBlockEntityAccessor;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The shared stock of the surgery arms: every installable part the arms around a seat
 * can pull from their input points, pooled across all arms serving that seat.
 */
public final class SurgeryStock {

    /** One kind of part ready to be fed, and the arm assigned to staff it. */
    public record Entry(ItemStack item, BlockPos arm) {}

    /** The client's copy of the last stock table. */
    public static volatile List<ItemStack> clientView = List.of();
    public static volatile int clientArms;

    /**
     * The live allocation table: each installable part held anywhere in reach, paired
     * with the arm it will be delivered by — an idle arm if any carries the part, else
     * a busy one.
     */
    public static List<Entry> scan(SurgerySeat seat) {
        var stock = new ArrayList<Entry>();
        var seen = new HashSet<BlockPos>();
        for (var arm : arms(seat)) {
            for (var input : ((ArmBlockEntityAccessor) arm).chrome$inputs()) {
                // Surgery points are delivery targets rather than sources, and invalid points are
                // skipped.
                if (input instanceof SurgeryArmPoint || !input.isValid()) continue;
                // A container feeding several arms is counted only once.
                boolean loadOnce = seen.add(input.getPos().immutable());
                for (int slot = 0; slot < input.getSlotCount(arm); slot++) {
                    // Simulated extraction of up to a full stack reads what the slot holds without
                    // removing anything.
                    var item = input.extract(arm, slot, 64, true);
                    if (item.isEmpty() || !Surgery.installable(item)) continue;
                    // Arms sharing a container still pass the stack so that they can claim
                    // ownership of the part, but only the first arm to reach the container adds to
                    // the count.
                    add(stock, item, arm.getBlockPos(), seat.level(), loadOnce);
                }
            }
        }
        return stock;
    }

    /**
     * An arm is busy while it holds an item. A position without an arm block entity counts as
     * idle.
     */
    private static boolean busy(Level level, BlockPos arm) {
        return level.getBlockEntity(arm) instanceof ArmBlockEntityAccessor live
            && !live.chrome$heldItem().isEmpty();
    }

    /** Fold one harvested stack into the table — counted once per container, preferring an idle arm. */
    private static void add(List<Entry> stock, ItemStack item, BlockPos arm, Level level, boolean count) {
        for (int i = 0; i < stock.size(); i++) {
            var entry = stock.get(i);
            if (ItemStack.isSameItemSameComponents(entry.item(), item)) {
                // Ownership moves only from a busy arm to an idle one. Otherwise the first arm
                // that listed the part keeps it. The count grows only when the stack comes from a
                // container not yet counted.
                var owner = busy(level, entry.arm()) && !busy(level, arm) ? arm : entry.arm();
                stock.set(i, new Entry(entry.item().copyWithCount(
                    entry.item().getCount() + (count ? item.getCount() : 0)), owner));
                return;
            }
        }
        // The table keeps its own copy, which later merges replace through copyWithCount.
        stock.add(new Entry(item.copy(), arm));
    }

    /**
     * An arm that can supply this part, preferring an idle one; null if none can.
     *
     * @param exclude position of an arm that is never chosen
     */
    public static BlockPos supplier(SurgerySeat seat, ItemStack part, BlockPos exclude) {
        BlockPos fallback = null;
        for (var arm : arms(seat)) {
            if (arm.getBlockPos().equals(exclude)) continue;
            for (var input : ((ArmBlockEntityAccessor) arm).chrome$inputs()) {
                if (input instanceof SurgeryArmPoint || !input.isValid()) continue;
                for (int slot = 0; slot < input.getSlotCount(arm); slot++) {
                    // A one-item simulated pull is enough to show that this slot carries the part.
                    if (!ItemStack.isSameItemSameComponents(input.extract(arm, slot, 1, true), part)) continue;
                    // The first idle carrier wins at once.
                    if (!busy(seat.level(), arm.getBlockPos())) return arm.getBlockPos();
                    // Only the first busy carrier is remembered as the fallback.
                    if (fallback == null) fallback = arm.getBlockPos();
                }
            }
        }
        return fallback; // Every carrier is staffed — queue behind one of them.
    }

    /** Every arm in reach of this seat that has a surgery point on the seat's chair or head block. */
    public static List<ArmBlockEntity> arms(SurgerySeat seat) {
        var level = seat.level();
        var foot = seat.chair();
        // The head block is one step from the chair in the seat's facing direction.
        var head = foot.relative(seat.facing());
        // The cube reaches one block past the arm range in every direction. For example, a range
        // of 5 gives 6 each way, a 13-block side.
        int range = ArmBlockEntity.getRange() + 1;
        var arms = new ArrayList<ArmBlockEntity>();
        // betweenClosed reuses its position object, so positions are only used for lookup and
        // never stored.
        for (var pos : BlockPos.betweenClosed(foot.offset(-range, -range, -range), foot.offset(range, range, range))) {
            if (!(level.getBlockEntity(pos) instanceof ArmBlockEntity arm)) continue;
            var points = (ArmBlockEntityAccessor) arm;
            // The surgery point may be among its inputs or its outputs.
            if (!serves(points.chrome$inputs(), foot, head) && !serves(points.chrome$outputs(), foot, head)) continue;
            arms.add(arm);
        }
        return arms;
    }

    /**
     * True when any surgery point sits on the chair or head block. Other point types never count.
     */
    private static boolean serves(List<ArmInteractionPoint> points, BlockPos foot, BlockPos head) {
        for (var point : points) {
            if (point instanceof SurgeryArmPoint && (point.getPos().equals(foot) || point.getPos().equals(head))) {
                return true;
            }
        }
        return false;
    }
}
