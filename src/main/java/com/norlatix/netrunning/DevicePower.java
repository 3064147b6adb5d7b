/*
 * Keeps a per-level saved set of block positions that hacks have switched on, stored as packed
 * longs, and mirrors each non-empty set into a static weak map so powers can answer from a
 * BlockGetter without reaching saved-data storage. get loads or creates the data and publishes it.
 * set changes a position, marks the data dirty, republishes or drops the level's entry, and wakes
 * the block and its neighbours. Two-tall blocks are keyed by their lower half.
 */
package com.norlatix.netrunning;

import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.saveddata.SavedData;

public final class DevicePower extends SavedData {
    private static final String NAME = "norlatix_device_power";
    /**
     * Values are each level's live powered set rather than copies, so changes made in set are seen
     * here at once; weak keys let a level's entry go when the level itself is collected.
     */
    private static final Map<BlockGetter, Set<BlockPos>> ACTIVE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final Set<BlockPos> powered = new HashSet<>();

    public static DevicePower get(ServerLevel level) {
        DevicePower data = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DevicePower::new, DevicePower::load, null), NAME);
        // Only non-empty sets are published, which keeps the early exit in powers valid.
        if (!data.powered.isEmpty()) ACTIVE.put(level, data.powered);
        return data;
    }

    private static DevicePower load(CompoundTag tag, HolderLookup.Provider registries) {
        DevicePower data = new DevicePower();
        // Each long is decoded back to a position; save below writes the same packing under the
        // same key, so the set round-trips.
        for (long packed : tag.getLongArray("powered")) data.powered.add(BlockPos.of(packed));
        return data;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("powered", new LongArrayTag(powered.stream().mapToLong(BlockPos::asLong).toArray()));
        return tag;
    }

    public static boolean powers(BlockGetter level, BlockPos pos) {
        // Cheap exit while no level has any hacked position.
        if (ACTIVE.isEmpty()) return false;
        Set<BlockPos> set = ACTIVE.get(level);
        return set != null && set.contains(pos);
    }

    public static boolean emits(BlockState state) {
        Block block = state.getBlock();
        return state.isSignalSource()
                && !(block instanceof DiodeBlock)
                && !(block instanceof RedstoneTorchBlock)
                && !(block instanceof RedStoneWireBlock)
                && !(block instanceof RedstoneLinkBlock);
    }

    public static BlockPos root(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // For a door whose upper half sits at y=65, this returns y=64, so both halves share one
        // stored key.
        return state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
                ? pos.below() : pos;
    }

    private static List<BlockPos> saved(ServerLevel level, BlockPos pos) {
        BlockPos root = root(level, pos);
        return level.getBlockState(root).hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                ? List.of(root, root.above()) : List.of(root);
    }

    public static boolean powered(ServerLevel level, BlockPos pos) {
        return saved(level, pos).stream().anyMatch(get(level).powered::contains);
    }

    public static void set(ServerLevel level, BlockPos pos, boolean on) {
        DevicePower data = get(level);
        BlockPos root = root(level, pos);
        // Turning on stores only the root, but turning off removes both halves, which also clears
        // an upper-half entry. changed is false for a repeat add or an absent removal, so nothing
        // is saved or updated.
        boolean changed = on ? data.powered.add(root.immutable()) : data.powered.removeAll(saved(level, pos));
        if (!changed) return;
        data.setDirty();
        if (data.powered.isEmpty()) ACTIVE.remove(level);
        else ACTIVE.put(level, data.powered);
        Block block = level.getBlockState(root).getBlock();
        // Pokes the root block itself as if a redstone block beside it changed, so it re-reads its
        // power; the next line then tells its neighbours.
        level.neighborChanged(root, Blocks.REDSTONE_BLOCK, root);
        level.updateNeighborsAt(root, block);
    }

    public static void forget(ServerLevel level, BlockPos pos) {
        // Clears stored power for a broken block so a block later placed there does not start out
        // powered.
        if (powered(level, pos)) set(level, pos, false);
    }
}
