package com.norlatix.surgery;

import com.norlatix.mixin.ArmBlockEntityAccessor;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmAngleTarget;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlock;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Lets a Mechanical Arm work on a surgery chair: it hands items to the seated patient and never
 * takes anything out of the chair.
 */
public class SurgeryArmPoint extends ArmInteractionPoint {
    /**
     * Not read anywhere in this class.
     */
    public static final int TOSS_TICKS = 8;

    /**
     * Registered as an arm point type so that Mechanical Arms can select any block whose block is
     * a SurgeryChairBlock.
     */
    public static class Type extends ArmInteractionPointType {
        @Override
        public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
            return state.getBlock() instanceof SurgeryChairBlock;
        }

        @Override
        public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
            return new SurgeryArmPoint(this, level, pos, state);
        }
    }

    public SurgeryArmPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
        super(type, level, pos, state);
    }

    /**
     * The seat on the chair this point belongs to. Reads the current block from the world and
     * looks the block entity up at the chair's foot.
     */
    private SurgerySeat seat() {
        // Re-read on every call, so a chair broken or replaced since the point was created yields
        // null rather than a stale seat.
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof SurgeryChairBlock)) return null;
        // The block entity sits only at the chair's foot, so every part of the chair resolves to
        // the same seat.
        BlockEntity at = level.getBlockEntity(SurgeryChairBlock.foot(pos, state));
        return at instanceof SurgeryChairBlockEntity chair ? chair.seat() : null;
    }

    @Override
    protected Vec3 getInteractionPositionVector() {
        // Horizontally centred on the block, 0.9 up. This is also the fallback aim when no seat is
        // found.
        return Vec3.atLowerCornerOf(pos).add(0.5, 0.9, 0.5);
    }

    @Override
    public ArmAngleTarget getTargetAngles(BlockPos armPos, boolean inverted) {
        SurgerySeat seat = seat();
        // Without a seat the arm points straight down at the chair top.
        if (seat == null)
            return new ArmAngleTarget(armPos, getInteractionPositionVector(), Direction.UP, inverted);
        // The held item is read through the accessor; anything at armPos other than an arm counts
        // as empty-handed.
        ItemStack held = level.getBlockEntity(armPos) instanceof ArmBlockEntityAccessor arm
                ? arm.chrome$heldItem() : ItemStack.EMPTY;
        // Uses partial tick 0, so this gives the tick-aligned target rather than an interpolated
        // one.
        return Surgery.approach(seat, armPos, inverted, target(seat, held, armPos, 0), 0);
    }

    /**
     * The point this arm reaches for, depending on what it carries and whether it is assisting.
     */
    public static Vec3 target(SurgerySeat seat, ItemStack held, BlockPos arm, float partialTick) {
        boolean assist = seat.assisting(arm);
        // An empty hand reaches for the implant site, or for the assist implant's site when this
        // arm is assisting.
        if (held.isEmpty()) return Surgery.site(seat, assist ? seat.assistImplant() : seat.implant(), partialTick);
        // Only the main arm goes to the hand-over point; an assisting arm always goes to the held
        // item's site.
        if (!assist && (seat.handBack(held) || seat.removing()))
            return Surgery.handOver(seat, partialTick);
        Vec3 at = Surgery.site(seat, held, partialTick);
        // Standard items are carried a little further inward from their site.
        if (Surgery.kind(held) == SurgerySeat.Kind.STANDARD) at = at.add(Surgery.inward(seat, partialTick));
        return at;
    }

    /**
     * The chair offers a single slot.
     */
    @Override public int getSlotCount(ArmBlockEntity arm) { return 1; }

    @Override
    public boolean wantsVisit(ArmBlockEntity arm) {
        SurgerySeat seat = seat();
        // The second argument is true only on the server side.
        return seat != null && seat.wantsVisit(arm.getBlockPos(), !arm.getLevel().isClientSide());
    }

    @Override
    public ItemStack visit(ArmBlockEntity arm) {
        SurgerySeat seat = seat();
        return seat == null ? ItemStack.EMPTY : seat.visit(arm.getBlockPos());
    }

    /**
     * Takes a hand-back whole, or one accepted item per delivery; anything else is refused and
     * returned unchanged.
     */
    @Override
    public ItemStack insert(ArmBlockEntity arm, ItemStack stack, boolean simulate) {
        SurgerySeat seat = seat();
        // Returning the stack unchanged means nothing was taken, including for severed limbs.
        if (seat == null || stack.isEmpty() || Surgery.severed(stack)) return stack;

        if (seat.handBack(stack)) {
            // The seat gets its own copy, so later changes to the arm's stack do not reach it.
            // With simulate the result is the same but nothing happens.
            if (!simulate) seat.receiveHandBack(stack.copy());
            return ItemStack.EMPTY;
        }
        if (!seat.accepts(stack, arm.getBlockPos())) return stack;

        // A stack of 3 comes back as 2. A single item comes back with count 0, which is empty.
        if (!simulate) seat.deliver(stack, arm.getBlockPos());
        // A delivery uses up exactly one item.
        return stack.copyWithCount(stack.getCount() - 1);
    }

    /** Nothing can be taken out of a chair. */
    @Override
    public ItemStack extract(ArmBlockEntity arm, int slot, int amount, boolean simulate) {
        // Always empty, so the arm never pulls anything from the chair.
        return ItemStack.EMPTY;
    }

    /**
     * Plays the effect of the arm tossing what it carries: a puff of particles and a squish just
     * beyond the arm's head.
     */
    public static void toss(ArmBlockEntity arm) {
        // Only the server sends the particles and sound, so client calls do nothing.
        if (!(arm.getLevel() instanceof ServerLevel level)) return;
        // A ceiling-mounted arm's head hangs below it. States without the property count as
        // floor-mounted.
        boolean ceiling = arm.getBlockState().getOptionalValue(ArmBlock.CEILING).orElse(false);
        // 1.1 blocks from the arm's centre, on the side the head faces.
        Vec3 at = Vec3.atCenterOf(arm.getBlockPos()).add(0, ceiling ? -1.1 : 1.1, 0);

        // 14 particles spread 0.2 on each axis, moving at speed 0.02.
        level.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, 14, 0.2, 0.2, 0.2, 0.02);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_SQUISH, SoundSource.BLOCKS, 0.8F, 0.6F);
    }
}
