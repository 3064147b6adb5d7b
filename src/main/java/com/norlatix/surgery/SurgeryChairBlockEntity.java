package com.norlatix.surgery;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Holds the chair's recline setting and eases the displayed angle toward it.
 */
public class SurgeryChairBlockEntity extends SmartBlockEntity {
    /** How far the displayed recline may move per tick. */
    private static final float DEGREES_PER_TICK = 4f;

    /**
     * Assigned in addBehaviours and null before it runs.
     */
    private ScrollValueBehaviour setting;
    /** What is displayed. Eases from wherever it was toward the setting. */
    private float shown, previous;
    /** False until the first tick; until then the setting is shown directly instead of eased. */
    private boolean settled;

    public SurgeryChairBlockEntity(BlockPos pos, BlockState state) {
        super(SurgeryBlocks.CHAIR_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        MutableComponent label = Component.translatable("norlatix.surgery_chair.recline");
        // The value box sits on the chair's long sides and is inactive while the seat is busy.
        CenteredSideValueBoxTransform slot = new CenteredSideValueBoxTransform(SurgeryChairBlockEntity::longSide);
        // Ties wrench input to isActive, so the value cannot be changed while the seat is busy.
        setting = new ScrollValueBehaviour(label, this, slot) {
            @Override public boolean acceptsValueSettings() {
                return isActive();
            }
        }
            .between(0, 90)
            .requiresWrench()
            .onlyActiveWhen(this::adjustable)
            .withFormatter(v -> v + "°");
        behaviours.add(setting);
    }

    /**
     * Horizontal sides across the facing axis. For a chair facing north (Z axis), these are east
     * and west.
     */
    private static boolean longSide(BlockState state, Direction side) {
        return side.getAxis().isHorizontal()
            && side.getAxis() != state.getValue(SurgeryChairBlock.FACING).getAxis();
    }

    private boolean adjustable() {
        SurgerySeat seat = seat();
        // A chair with no seat nearby is always adjustable.
        return seat == null || !seat.busy();
    }

    @Override
    public void tick() {
        super.tick();
        float target = setting.getValue();
        // On the first tick, previous and shown both jump to the setting, so a loaded chair does
        // not swing in from 0.
        previous = settled ? shown : target;
        // Moves at most 4° per tick. Going from 0 to 90 takes 23 ticks: 22 steps of 4, then a
        // final 2.
        shown = settled ? shown + Mth.clamp(target - shown, -DEGREES_PER_TICK, DEGREES_PER_TICK) : target;
        settled = true;
    }

    /** The recline angle to render, interpolated between ticks once the chair has settled. */
    public float recline(float partialTicks) {
        // Before the first tick there is nothing to interpolate, so the setting is shown as is.
        return settled ? Mth.lerp(partialTicks, previous, shown) : setting.getValue();
    }

    /** The first seat found around this chair, or null if there is none. */
    public SurgerySeat seat() {
        if (level == null) return null;
        // The block's box grown by 0.5 on every side, a 2×2×2 cube centred on the chair. With
        // several seats, the first in list order wins.
        List<SurgerySeat> near = SurgerySeats.in(level, new AABB(worldPosition).inflate(0.5));
        return near.isEmpty() ? null : near.getFirst();
    }
}
