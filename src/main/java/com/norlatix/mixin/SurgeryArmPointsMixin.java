/*
 * Cleans up Create mechanical arm interaction points and makes surgery chair points work in both
 * directions. After read, a saved point list containing exact repeats is rebuilt without them.
 * After initInteractionPoints, surgery points are deduplicated by position in each list. Each
 * surgery point is then mirrored into the other list unless that list already has a surgery point
 * at the same position.
 */
package com.norlatix.mixin;

import com.norlatix.surgery.SurgeryArmPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Surgery chair points act as both input and output; repeated saved point tags and duplicate
 *  surgery points at the same position are dropped. */
@Mixin(value = ArmBlockEntity.class, remap = false)
public abstract class SurgeryArmPointsMixin {
    @Shadow List<ArmInteractionPoint> inputs;
    @Shadow List<ArmInteractionPoint> outputs;
    @Shadow ListTag interactionPointTag;

    @Inject(method = "read",
            at = @At("RETURN"))
    private void chrome$dropRepeatedPoints(CompoundTag tag, HolderLookup.Provider registries,
            boolean clientPacket, CallbackInfo ci) {
        // A null list or one with fewer than two entries cannot contain repeats, so it is left
        // alone.
        if (interactionPointTag == null || interactionPointTag.size() < 2) return;
        // NBT tags compare by content, so two entries describing the same point collapse into one.
        LinkedHashSet<Tag> unique = new LinkedHashSet<>(interactionPointTag);
        // If nothing collapsed, the original tag list is kept as is.
        if (unique.size() == interactionPointTag.size()) return;
        ListTag repaired = new ListTag();
        // Keeps first-seen order and drops only exact duplicate entries.
        repaired.addAll(unique);
        interactionPointTag = repaired;
    }

    @Inject(method = "initInteractionPoints",
            at = @At("TAIL"))
    private void chrome$surgeryBothWays(CallbackInfo ci) {
        dedupe(inputs);
        dedupe(outputs);
        // Iterates a snapshot of outputs, adding to inputs any surgery point whose position is not
        // already covered there.
        for (ArmInteractionPoint point : List.copyOf(outputs)) {
            if (point instanceof SurgeryArmPoint && !hasSurgery(inputs, point)) inputs.add(point);
        }
        // Runs after the first pass, so chairs just copied into inputs are already present and are
        // not added back to outputs twice.
        for (ArmInteractionPoint point : List.copyOf(inputs)) {
            if (point instanceof SurgeryArmPoint && !hasSurgery(outputs, point)) outputs.add(point);
        }
    }

    /**
     * Matches by position among surgery points only, so a non-surgery point at the same block does
     * not block mirroring.
     */
    private static boolean hasSurgery(List<ArmInteractionPoint> points, ArmInteractionPoint point) {
        return points.stream().anyMatch(p -> p instanceof SurgeryArmPoint
                && p.getPos().equals(point.getPos()));
    }

    /**
     * Keeps the first surgery point at each position and removes later ones. Non-surgery points
     * are never removed, so a list holding two chairs at one position plus a depot keeps one chair
     * and the depot.
     */
    private static void dedupe(List<ArmInteractionPoint> points) {
        HashSet<BlockPos> seen = new HashSet<>();
        points.removeIf(p -> p instanceof SurgeryArmPoint && !seen.add(p.getPos()));
    }
}
