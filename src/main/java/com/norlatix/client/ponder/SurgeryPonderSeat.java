/*
 * Scripted surgery seat for the ponder scene. Every seat query returns a fixed job: a limb
 * operation on the right arm, with a cyber arm implant and the scene's ARM position. The scene
 * calls showStage, removeFlesh and fitFrame to advance the stage and to rewrite the patient's limb
 * data.
 */
package com.norlatix.client.ponder;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbState;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.surgery.SurgeryBlocks;
import com.norlatix.surgery.SurgerySeat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Scripted surgery seat for the ponder scene; stage and limb state are driven by the scene. */
final class SurgeryPonderSeat extends SurgerySeat {
    private Stage sceneStage = Stage.IDLE;
    /**
     * Holds the value of tickCount when the current stage began; stageTime counts from here.
     */
    private int stageStarted;
    private boolean limbOff;

    SurgeryPonderSeat(Level level) {
        super(SurgeryBlocks.SEAT.get(), level);
        Direction facing = SurgeryScenes.CHAIR_FACING;
        // Places the seat 0.3 blocks from the centre of the chair block, along the chair facing.
        // With EAST and CHAIR at (2,1,2), this gives (2.8, 1.01, 2.5).
        setPos(SurgeryScenes.CHAIR.getX() + .5 + facing.getStepX() * .3, SurgeryScenes.CHAIR.getY() + .01,
                SurgeryScenes.CHAIR.getZ() + .5 + facing.getStepZ() * .3);
        setNoGravity(true);
    }

    @Override public Stage stage() { return sceneStage; }
    @Override public Kind kind() { return Kind.LIMB; }
    @Override public BodyPart part() { return BodyPart.RIGHT_ARM; }
    @Override public BlockPos arm() { return SurgeryScenes.ARM; }
    @Override public ItemStack implant() { return CyberwareItems.CYBER_ARM.toStack(); }
    @Override public boolean ripped() { return limbOff; }
    /**
     * Returns the ticks since the last showStage plus the partial tick. For example, a stage
     * started at 100, with tickCount now 112 and a partial tick of 0.5, gives 12.5.
     */
    @Override public float stageTime(float tick) { return tickCount - stageStarted + tick; }

    void showStage(Stage stage) { sceneStage = stage; stageStarted = tickCount; }
    /**
     * The ripped flag is always set, but the limb data is only written when patient() returns one.
     */
    void removeFlesh() { limbOff = true; if (patient() != null) patient().setData(LimbAttachments.LIMBS, LimbState.INTACT.remove(part())); }

    /**
     * Reverses removeFlesh. The limbs go back to intact, and the frame data starts from NONE with
     * only this part set.
     */
    void fitFrame() {
        limbOff = false;
        if (patient() == null) return;
        patient().setData(LimbAttachments.LIMBS, LimbState.INTACT);
        patient().setData(CyberLimbs.FRAMES, CyberLimbs.NONE.with(part(), true));
    }
}
