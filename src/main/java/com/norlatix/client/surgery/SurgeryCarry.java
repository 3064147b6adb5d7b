package com.norlatix.client.surgery;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.mixin.ArmBlockEntityAccessor;
import com.norlatix.surgery.Surgery;
import com.norlatix.surgery.SurgeryClaw;
import com.norlatix.surgery.SurgerySeat;
import com.norlatix.surgery.SurgerySeats;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlock;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An item a seat's mechanical arm carries at life size, with the offset of the claw from the point where
 * the item would sit at the surgery site.
 */
public record SurgeryCarry(ItemStack held, BodyPart part, Vec3 offset) {

    public boolean severed() {
        return Surgery.severed(held);
    }

    public boolean sandevistan() {
        return held.is(CyberwareItems.SANDEVISTAN);
    }

    /**
     * What the seat's arm is holding and the offset the claw holds it at, or {@code null} when the seat
     * has no arm or the held item is not drawn at life size.
     */
    public static SurgeryCarry of(SurgerySeat seat, float partialTick) {
        BlockPos pos = seat.arm();
        // No arm position, or no arm block entity there, means nothing is carried.
        if (pos == null || !(seat.level().getBlockEntity(pos) instanceof ArmBlockEntity arm)) {
            return null;
        }

        ArmBlockEntityAccessor pose = (ArmBlockEntityAccessor) arm;
        ItemStack held = pose.chrome$heldItem();
        if (!lifeSize(seat, held)) {
            return null;
        }

        // A state without the ceiling property counts as a floor arm.
        boolean ceiling = arm.getBlockState().getOptionalValue(ArmBlock.CEILING).orElse(false);
        Vec3 claw = SurgeryClaw.position(pos, ceiling,
            pose.chrome$baseAngle().getValue(partialTick),
            pose.chrome$lowerArmAngle().getValue(partialTick),
            pose.chrome$upperArmAngle().getValue(partialTick),
            pose.chrome$headAngle().getValue(partialTick));

        // Where the claw would be with the arm posed to approach the site. The offset is zero once
        // the arm has reached it.
        Vec3 grip = SurgeryClaw.position(pos, ceiling,
            Surgery.approach(seat, pos, ceiling, Surgery.site(seat, held, partialTick), partialTick));

        return new SurgeryCarry(held, seat.part(), claw.subtract(grip));
    }

    /**
     * Whether the held item is drawn at life size for this seat: a severed part once the seat has ripped
     * it, a limb frame in a limb seat, a sandevistan in a spine seat, and never when the patient has lost
     * their body.
     */
    private static boolean lifeSize(SurgerySeat seat, ItemStack held) {
        if (held.isEmpty()) {
            return false;
        }
        if (seat.patient() != null && LimbAttachments.get(seat.patient()).isMissing(BodyPart.BODY)) {
            return false;
        }
        // A severed part is drawn at life size only after the rip, and only when the seat has a
        // part.
        if (Surgery.severed(held)) {
            return seat.ripped() && seat.part() != null;
        }
        if (CyberLimbs.frame(held)) {
            return seat.kind() == SurgerySeat.Kind.LIMB && seat.part() != null;
        }
        return held.is(CyberwareItems.SANDEVISTAN) && seat.kind() == SurgerySeat.Kind.SPINE;
    }

    /**
     * Whether the item this arm holds is drawn on the patient of a nearby seat the arm serves, rather than
     * in the arm itself.
     */
    public static boolean drawnOnPatient(ArmBlockEntity arm) {
        ItemStack held = ((ArmBlockEntityAccessor) arm).chrome$heldItem();
        if (held.isEmpty() || arm.getLevel() == null) {
            return false;
        }

        Minecraft mc = Minecraft.getInstance();
        // The first seat within 6 blocks that this arm serves and that draws the item at life size
        // decides the result.
        for (SurgerySeat seat : SurgerySeats.in(arm.getLevel(), new AABB(arm.getBlockPos()).inflate(6))) {
            if (!arm.getBlockPos().equals(seat.arm()) || !lifeSize(seat, held)) {
                continue;
            }
            Player patient = seat.patient();
            if (patient == null) {
                // With no patient, the arm draws the item itself.
                return false;
            }
            // Not drawn when the patient views it from their own first-person camera.
            return patient != mc.getCameraEntity() || !mc.options.getCameraType().isFirstPerson();
        }
        return false;
    }
}
