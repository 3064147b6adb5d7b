package com.norlatix.surgery;

import com.norlatix.Booted;
import com.norlatix.mixin.ArmBlockEntityAccessor;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlock;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;
import java.util.List;
import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** A surgery room in the host's level: a chair placed as a player places it, and a stocked Mechanical Arm serving it. */
public final class SurgeryRig {
    /**
     * Built directly, not registered; it only supplies a block state for the arm's position.
     */
    private static final ArmBlock ARM_BLOCK = new ArmBlock(BlockBehaviour.Properties.of());
    /**
     * Accepts a point only where a Depot block entity stands.
     */
    private static final ArmInteractionPointType DEPOT = new ArmInteractionPointType() {
        @Override public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) { return level.getBlockEntity(pos) instanceof Depot; }
        @Override public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) { return new ArmInteractionPoint(this, level, pos, state); }
    };

    /** The arm as the accessor mixin leaves it: its private state open through ArmBlockEntityAccessor. */
    public static final class Arm extends ArmBlockEntity implements ArmBlockEntityAccessor {
        public Depot depot;
        /**
         * Null block-entity type: the arm is placed by hand with setBlockEntity and never created
         * through a registered type.
         */
        Arm(BlockPos pos, BlockState state) { super(null, pos, state); }
        /**
         * The accessors expose the arm's inherited fields unchanged, as the mixin does in play.
         */
        @Override public ItemStack chrome$heldItem() { return heldItem; }
        @Override public LerpedFloat chrome$baseAngle() { return baseAngle; }
        @Override public LerpedFloat chrome$lowerArmAngle() { return lowerArmAngle; }
        @Override public LerpedFloat chrome$upperArmAngle() { return upperArmAngle; }
        @Override public LerpedFloat chrome$headAngle() { return headAngle; }
        @Override public List<ArmInteractionPoint> chrome$inputs() { return inputs; }
        @Override public List<ArmInteractionPoint> chrome$outputs() { return outputs; }
    }

    /** A one-slot stock container the arm takes from. */
    public static final class Depot extends BlockEntity implements Container {
        public ItemStack stack;
        /**
         * Stands on air; the arm reaches it only through the DEPOT point type.
         */
        Depot(BlockPos pos, ItemStack stack) { super(null, pos, Blocks.AIR.defaultBlockState()); this.stack = stack; }
        @Override public int getContainerSize() { return 1; }
        @Override public ItemStack getItem(int slot) { return stack; }
        @Override public void setItem(int slot, ItemStack item) { stack = item; }
        /**
         * Removing hands out the whole stack and leaves the slot empty.
         */
        @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack out = stack; stack = ItemStack.EMPTY; return out; }
    }

    private SurgeryRig() {
    }

    /** Places a chair, foot at (x, 64, 0) and head to the north, as the host places a block: the state, then setPlacedBy. */
    public static BlockPos chair(int x, Player placer) {
        BlockPos foot = new BlockPos(x, 64, 0);
        // Facing north puts the head one block north of the foot.
        BlockState state = SurgeryBlocks.CHAIR.get().defaultBlockState().setValue(SurgeryChairBlock.FACING, Direction.NORTH);
        placer.level().setBlock(foot, state, Block.UPDATE_ALL);
        // setPlacedBy runs after the state is set, in the order of a real placement.
        state.getBlock().setPlacedBy(placer.level(), foot, state, placer, new ItemStack(SurgeryBlocks.CHAIR_ITEM.get()));
        return foot;
    }

    /** A right click on the block without an item, through the block's use entry. */
    public static InteractionResult use(Player player, BlockPos pos) {
        // Aims at the block's centre on its top face.
        return player.level().getBlockState(pos).useWithoutItem(player.level(), player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** An arm three blocks east of the chair taking from a depot that holds the stock; the chair is both its input and
     *  output, as SurgeryArmPointsMixin makes it. */
    public static Arm arm(BlockPos foot, ItemStack stock) {
        Level level = Booted.HOST.level;
        // The arm stands 3 blocks east of the foot and the depot 4.
        BlockPos at = foot.offset(3, 0, 0);
        level.setBlock(at, ARM_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        Arm arm = new Arm(at, level.getBlockState(at));
        level.setBlockEntity(arm);
        arm.depot = new Depot(at.offset(1, 0, 0), stock);
        level.setBlockEntity(arm.depot);
        // The chair point comes from the mod's own point type.
        ArmInteractionPoint chair = SurgeryBlocks.ARM_POINT.get().createPoint(level, foot, level.getBlockState(foot));
        // The depot comes before the chair in the inputs; the chair is both input and output, so
        // the arm can take from and put into the patient.
        arm.inputs.addAll(List.of(DEPOT.createPoint(level, arm.depot.getBlockPos(), arm.depot.getBlockState()), chair));
        arm.outputs.add(chair);
        return arm;
    }
}
