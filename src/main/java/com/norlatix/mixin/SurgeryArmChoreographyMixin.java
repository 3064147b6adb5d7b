/*
 * Reworks Create's mechanical arm so surgery chair points are visited in place instead of having
 * items collected from them. A chair's wantsVisit answer replaces the item count. Reaching a chair
 * while moving to an input calls visit, whose returned stack becomes the held item. While a
 * severed limb is held, the output search is suppressed. Once the arm has settled in
 * SEARCH_OUTPUTS, a per-arm counter waits TOSS_TICKS ticks, then tosses the limb and returns the
 * arm to searching inputs.
 */
package com.norlatix.mixin;

import com.norlatix.surgery.Surgery;
import com.norlatix.surgery.SurgeryArmPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Surgery chair points are visited in place instead of collected from; a held Severed Limb
 *  skips the output search and is tossed after a short pause once the arm reaches its pose. */
@Mixin(value = ArmBlockEntity.class, remap = false)
public abstract class SurgeryArmChoreographyMixin {
    @Shadow List<ArmInteractionPoint> inputs;
    @Shadow ItemStack heldItem;
    @Shadow ArmBlockEntity.Phase phase;
    @Shadow float chasedPointProgress;
    @Shadow int chasedPointIndex;
    /**
     * Ticks spent holding a severed limb at full progress. It is reset on every chair visit and
     * after each toss.
     */
    @Unique private int chrome$tossTicks;

    @Inject(method = "getDistributableAmount",
            at = @At("HEAD"),
            cancellable = true)
    private void chrome$surgeryCall(ArmInteractionPoint point, int slot,
            CallbackInfoReturnable<Integer> cir) {
        if (point instanceof SurgeryArmPoint chair) {
            // Replaces the item count for chair points with 1 when the chair wants this arm and 0
            // otherwise.
            cir.setReturnValue(chair.wantsVisit((ArmBlockEntity) (Object) this) ? 1 : 0);
        }
    }

    @Inject(method = "collectItem",
            at = @At("HEAD"),
            cancellable = true)
    private void chrome$surgeryVisit(CallbackInfo ci) {
        // A chair is only recognised while moving to an input with an in-range index, so an index
        // of -1 or one past the list yields null and the vanilla collect runs.
        ArmInteractionPoint point = phase == ArmBlockEntity.Phase.MOVE_TO_INPUT
                && chasedPointIndex >= 0 && chasedPointIndex < inputs.size()
                ? inputs.get(chasedPointIndex) : null;
        if (!(point instanceof SurgeryArmPoint chair)) return;

        ArmBlockEntity arm = (ArmBlockEntity) (Object) this;
        // Whatever visit returns becomes the held item. An empty stack sends the arm back to input
        // search, and anything else sends it to output search.
        heldItem = chair.visit(arm);
        phase = heldItem.isEmpty()
                ? ArmBlockEntity.Phase.SEARCH_INPUTS
                : ArmBlockEntity.Phase.SEARCH_OUTPUTS;
        // Progress and index are cleared so the next phase starts a fresh chase rather than
        // resuming the chair.
        chasedPointProgress = 0;
        chasedPointIndex = -1;
        chrome$tossTicks = 0;
        // Syncs the new held item and phase to clients and marks the block entity dirty so the
        // change is saved.
        arm.sendData();
        arm.setChanged();
        // Cancelling skips Create's own item extraction from the point.
        ci.cancel();
    }

    @Inject(method = "searchForDestination",
            at = @At("HEAD"),
            cancellable = true)
    private void chrome$keepSevered(CallbackInfo ci) {
        // Skipping the destination search keeps a severed limb in hand in SEARCH_OUTPUTS, which
        // the toss logic in tick relies on.
        if (Surgery.severed(heldItem)) ci.cancel();
    }

    @Inject(method = "tick",
            at = @At("TAIL"))
    private void chrome$tossSevered(CallbackInfo ci) {
        ArmBlockEntity arm = (ArmBlockEntity) (Object) this;
        // Only the server tosses, and only while a severed limb is held.
        if (arm.getLevel() == null || arm.getLevel().isClientSide()
                || !Surgery.severed(heldItem)) return;
        // Waits until the arm is in SEARCH_OUTPUTS and its chase progress has reached 1.
        if (phase != ArmBlockEntity.Phase.SEARCH_OUTPUTS || chasedPointProgress < 1) return;
        // Pre-increment means the toss happens on the TOSS_TICKS-th qualifying tick. With a value
        // of 10, the first nine ticks return early and the tenth tosses.
        if (++chrome$tossTicks < SurgeryArmPoint.TOSS_TICKS) return;

        SurgeryArmPoint.toss(arm);
        heldItem = ItemStack.EMPTY;
        phase = ArmBlockEntity.Phase.SEARCH_INPUTS;
        chrome$tossTicks = 0;
        arm.sendData();
        arm.setChanged();
    }
}
