/*
 * Builds the ponder scene in which a powered Mechanical Arm installs a cyber arm on a patient in
 * the surgery chair. SurgeryPonderSeat shares these static positions: it places itself beside
 * CHAIR and reports ARM as its arm. installation first shows the blocks and the hint overlays. It
 * then spawns the seat, followed by a patient that finds that seat. Finally it steps the seat's
 * stage and the arm's phases together, with idle pauses between them, so that the chair animation
 * and the arm's moves line up. SurgeryPonderPatient follows the seat on each tick and plays the
 * surgery animation.
 */
package com.norlatix.client.ponder;

import com.norlatix.client.surgery.SurgeryAnimation;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.surgery.SurgeryBlocks;
import com.norlatix.surgery.SurgerySeat;
import com.norlatix.surgery.SurgerySeats;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;
import com.zigythebird.playeranim.accessors.IAnimatedPlayer;

import java.util.UUID;

import net.createmod.catnip.levelWrappers.WrappedClientLevel;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SurgeryScenes {
    public static final Direction CHAIR_FACING = Direction.EAST;
    /**
     * All positions lie inside the 5x5 base plate. COG is (3,1,0) and MOTOR is (3,2,0), so the
     * power selection is a two-block column beside the arm.
     */
    public static final BlockPos CHAIR = new BlockPos(2, 1, 2);
    public static final BlockPos ARM = new BlockPos(2, 1, 0);
    public static final BlockPos COG = ARM.east();
    public static final BlockPos MOTOR = COG.above();
    public static final BlockPos STOCK = new BlockPos(0, 1, 1);

    public static void installation(SceneBuilder sb, SceneBuildingUtil u) {
        CreateSceneBuilder scene = new CreateSceneBuilder(sb);
        scene.title("surgery_installation", "Installing cyberware with a Mechanical Arm");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        // Covers CHAIR and the block east of it, (2,1,2) to (3,1,2), so both blocks of the chair
        // show and are outlined together.
        Selection chair = u.select().fromTo(CHAIR, CHAIR.relative(CHAIR_FACING));
        Selection power = u.select().fromTo(COG, MOTOR), arm = u.select().position(ARM);
        Vec3 depot = u.vector().topOf(STOCK), chairTop = u.vector().topOf(CHAIR);
        ItemStack hardware = CyberwareItems.CYBER_ARM.toStack();
        ItemStack armItem = AllBlocks.MECHANICAL_ARM.asStack();

        scene.idle(15);
        // The chair and the depot appear first because the next two hints are about selecting them
        // as arm targets, before the arm itself is shown.
        scene.world().showSection(chair.add(u.select().position(STOCK)), Direction.DOWN);
        scene.overlay().showControls(depot, Pointing.DOWN, 40).rightClick().withItem(armItem);
        scene.overlay().showOutlineWithText(u.select().position(STOCK), 80).attachKeyFrame().colored(PonderPalette.INPUT)
                .text("Before placing the Mechanical Arm, select the stock Depot.").pointAt(depot).placeNearTarget();
        // Each idle holds the scene slightly longer than the overlay shown just before it (80
        // ticks shown, then 90 idle), so the text has cleared before the next step.
        scene.idle(90);
        scene.overlay().showControls(chairTop, Pointing.RIGHT, 45).rightClick().withItem(armItem);
        scene.overlay().showOutlineWithText(chair, 100).colored(PonderPalette.OUTPUT)
                .text("Select the chair as a yellow input.").pointAt(chairTop).placeNearTarget();
        scene.idle(110);
        scene.world().showSection(power, Direction.UP);
        scene.world().showSection(arm, Direction.DOWN);
        scene.world().setKineticSpeed(power, -64); scene.world().setKineticSpeed(arm, 64);
        scene.effects().rotationDirectionIndicator(ARM);
        scene.overlay().showText(65).text("Place the arm within reach and power it").pointAt(u.vector().centerOf(ARM)).placeNearTarget();
        scene.idle(75);
        scene.overlay().showControls(depot, Pointing.DOWN, 45).rightClick().withItem(hardware);
        // The implant stays on the STOCK depot until removeItemsFromBelt clears it, at the moment
        // the arm reaches its input.
        scene.world().createItemOnBeltLike(STOCK, Direction.DOWN, hardware);
        scene.overlay().showText(85).attachKeyFrame().colored(PonderPalette.INPUT).text("Put the implant on the Depot.").pointAt(depot).placeNearTarget();
        scene.idle(95);
        scene.overlay().showControls(chairTop, Pointing.RIGHT, 40).rightClick();
        // The seat must be created first because the patient factory below finds it by searching a
        // box. Swapping these two calls would leave that search without a seat.
        scene.world().createEntity(SurgeryPonderSeat::new);
        scene.world().createEntity(level -> {
            // Searches the chair block grown by one block in every direction, which covers the
            // seat at (2.8, 1.01, 2.5). The first result is cast to the ponder seat type.
            SurgeryPonderSeat seat = (SurgeryPonderSeat) SurgerySeats.in(level, new AABB(CHAIR).inflate(1)).getFirst();
            return new SurgeryPonderPatient((PonderLevel) level, seat);
        });
        scene.overlay().showText(100).text("Sit down and open Cyberware (B by default). Go to the section implant is for and install it.").pointAt(chairTop.add(0, .8, 0)).placeNearTarget();
        scene.idle(110);

        // Each showStage restarts the seat's stage clock, so every stage change must stay next to
        // its matching arm step and idle.
        scene.world().modifyEntities(SurgeryPonderSeat.class, seat -> seat.showStage(SurgerySeat.Stage.RECLINE));
        scene.overlay().showText(100).attachKeyFrame().text("The Arm will put the implant for you and remove the flesh limb if necessary.").pointAt(chairTop).placeNearTarget();
        scene.idle(30);
        scene.world().modifyEntities(SurgeryPonderSeat.class, seat -> seat.showStage(SurgerySeat.Stage.WORK));
        // On its first trip the arm goes empty to the chair. After 24 ticks the flesh limb is
        // removed, and the arm then carries the severed limb back out.
        scene.world().instructArm(ARM, ArmBlockEntity.Phase.MOVE_TO_OUTPUT, ItemStack.EMPTY, 0); scene.idle(24);
        scene.world().modifyEntities(SurgeryPonderSeat.class, SurgeryPonderSeat::removeFlesh);
        scene.world().instructArm(ARM, ArmBlockEntity.Phase.SEARCH_OUTPUTS, SurgeryBlocks.SEVERED_LIMB.toStack(), -1); scene.idle(24);
        scene.effects().emitParticles(u.vector().centerOf(ARM).add(0, 1.1, 0), scene.effects().simpleParticleEmitter(ParticleTypes.POOF, Vec3.ZERO), 1, 8);
        // From here the arm holds an empty stack, so the severed limb is no longer shown after the
        // poof above the arm.
        scene.world().instructArm(ARM, ArmBlockEntity.Phase.SEARCH_INPUTS, ItemStack.EMPTY, -1); scene.idle(18);
        scene.world().instructArm(ARM, ArmBlockEntity.Phase.MOVE_TO_INPUT, ItemStack.EMPTY, 0); scene.idle(24);
        // The depot is cleared while the arm is at its input, so the implant appears to move from
        // the depot into the arm's grip.
        scene.world().removeItemsFromBelt(STOCK);
        scene.world().instructArm(ARM, ArmBlockEntity.Phase.SEARCH_OUTPUTS, hardware, -1); scene.idle(24);
        scene.world().instructArm(ARM, ArmBlockEntity.Phase.MOVE_TO_OUTPUT, hardware, 0); scene.idle(24);
        // Runs once the arm reaches the chair holding the implant. It clears the ripped flag and
        // gives the patient a fitted frame.
        scene.world().modifyEntities(SurgeryPonderSeat.class, SurgeryPonderSeat::fitFrame);
        scene.world().instructArm(ARM, ArmBlockEntity.Phase.SEARCH_INPUTS, ItemStack.EMPTY, -1);
        // CLOSE, RAISE and IDLE follow with gaps of 20 and 30 ticks, so the chair animation
        // finishes before the closing text.
        scene.world().modifyEntities(SurgeryPonderSeat.class, seat -> seat.showStage(SurgerySeat.Stage.CLOSE));
        scene.effects().indicateSuccess(CHAIR); scene.idle(20);
        scene.world().modifyEntities(SurgeryPonderSeat.class, seat -> seat.showStage(SurgerySeat.Stage.RAISE));
        scene.idle(30); scene.world().modifyEntities(SurgeryPonderSeat.class, seat -> seat.showStage(SurgerySeat.Stage.IDLE));
        scene.overlay().showText(100).colored(PonderPalette.GREEN).text("The implant is fitted. If you want your biological limb back, drink regeneration potions.").pointAt(chairTop.add(0, .75, -.38)).placeNearTarget();
        scene.idle(110);
        scene.markAsFinished();
    }

    /** Stand-in player that rides the ponder seat and plays the surgery animation. */
    static final class SurgeryPonderPatient extends RemotePlayer {
        /**
         * A fixed id, so the default skin chosen from it is the same every time the scene runs.
         */
        private static final UUID ID = new UUID(0, 15);
        SurgeryPonderPatient(PonderLevel level, SurgeryPonderSeat seat) {
            // The RemotePlayer constructor needs a ClientLevel, so the ponder level is wrapped.
            // setLevel then points the entity back at the ponder level itself.
            super(WrappedClientLevel.of(level), new GameProfile(ID, "Ponder Patient"));
            setLevel(level);
            setNoGravity(true);
            setPos(seat.getX(), seat.getY() + .04, seat.getZ());
            setYRot(seat.patientYaw()); float yaw = seat.patientYaw();
            // The old and current yaw fields get the same value, so rendering does not interpolate
            // from a different rotation.
            yHeadRotO = yHeadRot = yBodyRotO = yBodyRot = yRotO = yaw;
            // Forces the ride onto the seat. setOldPosAndRot copies the placed position into the
            // previous-tick fields for the same reason.
            startRiding(seat, true); setOldPosAndRot();
        }
        @Override public PlayerSkin getSkin() { return DefaultPlayerSkin.get(ID); }
        /**
         * No player info is given. getSkin is overridden separately to derive the skin from the
         * fixed id.
         */
        @Override protected PlayerInfo getPlayerInfo() { return null; }
        /**
         * Messages sent to the patient are discarded.
         */
        @Override public void sendSystemMessage(Component component) { }
        /**
         * Replaces the normal player tick. Only the surgery animation update and the animation
         * processor run, and then the patient is snapped back onto its seat.
         */
        @Override public void tick() {
            SurgeryAnimation.update(this);
            ((IAnimatedPlayer) this).playerAnimLib$getAnimProcessor().handleAnimations(0, true);
            if (getVehicle() instanceof SurgeryPonderSeat seat) {
                // Position and yaw are reapplied from the seat on every tick, 0.04 above it. The
                // old rotation fields again match the current ones.
                setPos(seat.getX(), seat.getY() + .04, seat.getZ()); float yaw = seat.patientYaw();
                yHeadRotO = yHeadRot = yBodyRotO = yBodyRot = yRotO = yaw; setYRot(seat.patientYaw());
            }
        }
    }
}
