/*
 * Builds the chair in two steps: getStateForPlacement checks that the cell ahead of the player can
 * be replaced and returns the foot state, and then setPlacedBy adds the head on the server. After
 * that, each half watches its partner through updateShape and turns to air once the partner is
 * gone. Use and the block entity both run through the foot, which foot() finds from either half.
 * Only the foot gets a block entity, and the returned ticker drives its tick().
 */
package com.norlatix.surgery;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The surgery chair: two blocks laid out like a bed, the head toward {@link #FACING}. The foot
 * holds the seat and the recline setting; using either half seats the player there.
 */
public class SurgeryChairBlock extends Block implements EntityBlock {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final Property<BedPart> PART = BlockStateProperties.BED_PART;

    /**
     * Block.box takes sixteenths of a block, so both halves fill the full width; the foot is ten
     * pixels high and the head seven.
     */
    private static final VoxelShape FOOT = Block.box(0, 0, 0, 16, 10, 16);
    private static final VoxelShape HEAD = Block.box(0, 0, 0, 16, 7, 16);

    public SurgeryChairBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT));
    }

    /** The foot of the chair that this half belongs to. */
    public static BlockPos foot(BlockPos pos, BlockState state) {
        // The head lies one step along FACING from the foot, so a step the opposite way from the
        // head finds the foot. For example, a head at (0, 64, 0) facing north steps south to its
        // foot at (0, 64, 1).
        return state.getValue(PART) == BedPart.FOOT ? pos : pos.relative(state.getValue(FACING).getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /** The foot goes where the player clicks, the head one block further in the direction they face. */
    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        BlockPos head = context.getClickedPos().relative(facing);
        // A null state cancels the placement, so nothing is placed when the head cell holds
        // something that cannot be replaced.
        return context.getLevel().getBlockState(head).canBeReplaced(context)
            ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server writes the head, with the foot's FACING; UPDATE_ALL sends it to clients
        // and notifies neighbours.
        if (!level.isClientSide())
            level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(PART, BedPart.HEAD), Block.UPDATE_ALL);
    }

    /** A half whose other half is gone goes with it. */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        boolean foot = state.getValue(PART) == BedPart.FOOT;
        // A foot looks along FACING for its head, and a head looks the opposite way for its foot.
        // If that neighbour is not this block with the other PART, this half becomes air. For
        // example, breaking the head of a north-facing chair updates the foot with direction NORTH
        // and an air neighbour, so the foot goes too.
        if (direction == (foot ? state.getValue(FACING) : state.getValue(FACING).getOpposite())
            && !(neighbor.is(this) && neighbor.getValue(PART) != state.getValue(PART)))
            return Blocks.AIR.defaultBlockState();
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(PART) == BedPart.FOOT ? FOOT : HEAD;
    }

    /** Seats the player on the chair; a sneaking player uses it as a plain block. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS lets the game go on to use the held item instead.
        if (player.isShiftKeyDown()) return InteractionResult.PASS;
        // The client reports success without seating anyone; only the server seats.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Seating always targets the foot, whichever half was clicked; PASS is returned when
        // Surgery.seat reports false.
        return Surgery.seat(level, foot(pos, state), player) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /** Only the foot keeps a block entity: the seat and the recline live there. */
    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The head has no block entity, so code looking for the chair's block entity must first
        // map the position through foot().
        return state.getValue(PART) == BedPart.FOOT ? new SurgeryChairBlockEntity(pos, state) : null;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The level side is not checked, so the ticker runs on client and server alike; the cast
        // relies on the type having matched CHAIR_ENTITY.
        return type == SurgeryBlocks.CHAIR_ENTITY.get()
            ? (tickLevel, tickPos, tickState, chair) -> ((SurgeryChairBlockEntity) chair).tick() : null;
    }
}
