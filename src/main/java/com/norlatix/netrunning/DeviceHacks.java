package com.norlatix.netrunning;

import com.norlatix.compat.SableCompatibility;
import com.norlatix.compat.SecurityCraftIntegration;
import com.norlatix.cyberware.KiroshiOptics;
import com.simibubi.create.content.redstone.diodes.ToggleLatchBlock;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Vector3d;

/** Hacks against electronics (block hacking). */
@EventBusSubscriber(modid = "norlatix")
public final class DeviceHacks {
    /** Electronics you can hack. */
    public static final TagKey<Block> DEVICES = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("norlatix", "hackable_devices"));

    /** Blocks that a hack only pulses: powered on, then straight off again. */
    public static final TagKey<Block> PULSED = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("norlatix", "hack_pulsed"));

    /**
     * Maximum redstone signal strength; a hacked link receiver is driven either to this or to 0.
     */
    private static final int FULL_SIGNAL = 15;
    /**
     * Checked once when the class loads. Every SecurityCraftIntegration call is guarded by it, so
     * those classes are only touched when the mod is present.
     */
    private static final boolean SECURITYCRAFT = ModList.get().isLoaded("securitycraft");

    /**
     * Broad on purpose: any tagged block, any signal source, or any block with a POWERED or
     * TRIGGERED property counts as a device.
     */
    public static boolean device(BlockState state) {
        return state.is(DEVICES) || state.isSignalSource()
                || state.hasProperty(BlockStateProperties.POWERED)
                || state.hasProperty(BlockStateProperties.TRIGGERED);
    }

    /** A Create redstone link set to receive; hacks drive its signal directly. */
    private static RedstoneLinkBlockEntity receiver(ServerLevel level, BlockPos pos) {
        // Null for transmitter links and for every other block, so callers fall back to
        // DevicePower.
        return level.getBlockEntity(pos) instanceof RedstoneLinkBlockEntity link
                && link.getBlockState().getValue(RedstoneLinkBlock.RECEIVER) ? link : null;
    }

    /**
     * Link receivers report their received signal; every other block reports the stored hack
     * power, not its vanilla state.
     */
    public static boolean powered(ServerLevel level, BlockPos pos) {
        RedstoneLinkBlockEntity link = receiver(level, pos);
        return link != null ? link.getReceivedSignal() > 0 : DevicePower.powered(level, pos);
    }

    /** The device rejects this hacker (SecurityCraft protection). */
    public static boolean secured(Level level, BlockPos pos, Player player) {
        return SECURITYCRAFT && SecurityCraftIntegration.secured(level.getBlockEntity(pos), player);
    }

    /** The "activate" interaction: levers/buttons behave as if used, redstone link receivers and
        Create toggle latches flip, pulsed blocks get a short pulse, and everything else toggles
        its stored power. */
    private static void activate(Player player, ServerLevel level, BlockPos pos, BlockState state) {
        RedstoneLinkBlockEntity link = receiver(level, pos);
        // SecurityCraft gets first say, so its own handling wins over the generic lever, button
        // and power branches below.
        if (SECURITYCRAFT && SecurityCraftIntegration.activate(level, pos, player)) {
            return; // a SecurityCraft block handled the activation itself
        } else if (state.getBlock() instanceof LeverBlock lever) {
            lever.pull(state, level, pos, player);
        } else if (state.getBlock() instanceof ButtonBlock button) {
            button.press(state, level, pos, player);
        } else if (link != null) {
            // Any nonzero signal counts as on and drops to 0; otherwise the link goes to full
            // strength.
            link.setSignal(link.getReceivedSignal() > 0 ? 0 : FULL_SIGNAL);
        } else if (state.getBlock() instanceof ToggleLatchBlock) {
            // UPDATE_ALL notifies neighbours and clients, so the latch output changes at once.
            level.setBlock(pos, state.cycle(ToggleLatchBlock.POWERING), Block.UPDATE_ALL);
        } else if (state.is(PULSED)) { // power on, then straight off again
            // Both calls run in the same tick. Each change notifies neighbours, so listeners see
            // on then off.
            DevicePower.set(level, pos, true);
            DevicePower.set(level, pos, false);
        } else {
            DevicePower.set(level, pos, !DevicePower.powered(level, pos));
        }
    }

    /**
     * Only these three quickhacks act on blocks; every other quickhack is rejected here.
     */
    public static boolean applicable(Level level, BlockPos pos, Quickhack hack) {
        BlockState state = level.getBlockState(pos);
        return switch (hack) {
            case REMOTE_ACTIVATION -> device(state);
            case TAKE_CONTROL -> TakeControl.controls(state);
            case DETONATE_GRENADE -> Detonation.explosive(level, state);
            default -> false;
        };
    }

    /** Whether a block is remotely hackable at all. */
    public static boolean target(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Must stay the union of the cases in applicable, or reachable would offer hacks that
        // apply then refuses.
        return device(state) || TakeControl.controls(state) || Detonation.explosive(level, state);
    }

    /** The block's center in world space, following a Sable sub-level if the block is on one. */
    public static Vec3 center(Level level, BlockPos pos) {
        return world(level, pos, Vec3.atCenterOf(pos));
    }

    /** Transforms a position local to the block's Sable sub-level into world space; unchanged if
        the block isn't on one. */
    public static Vec3 world(Level level, BlockPos pos, Vec3 local) {
        // Sable classes are only touched when the mod is loaded.
        SubLevel body = SableCompatibility.loaded() ? Sable.HELPER.getContaining(level, pos) : null;
        if (body == null) return local;
        Vector3d point = body.logicalPose().transformPosition(new Vector3d(local.x, local.y, local.z), new Vector3d());
        return new Vec3(point.x, point.y, point.z);
    }

    /** In range and either revealed by Kiroshi optics or unobstructed. */
    public static boolean reachable(Player player, BlockPos pos) {
        if (!target(player.level(), pos)) return false;
        Vec3 center = center(player.level(), pos);
        Vec3 eye = TakeControl.eye(player, center);
        // 1024 is 32 squared, so the range is 32 blocks from the eye to the block centre.
        if (eye.distanceToSqr(center) > 1024.0) return false;
        // Kiroshi-revealed blocks count as reachable through walls.
        if (KiroshiOptics.reveals(player, player.level(), pos, center)) return true;
        // Traces outline shapes and ignores fluids, so water and lava never block a hack.
        BlockHitResult hit = player.level().clip(new ClipContext(
                eye, center, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // Reachable when nothing is hit, or when the first block hit is the target itself.
        return hit.getType() == HitResult.Type.MISS
                || (hit instanceof BlockHitResult block && block.getBlockPos().equals(pos));
    }

    /** No reachability check here. */
    public static void apply(Player player, BlockPos pos, Quickhack hack) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // Read before the effects play, and passed to activate as-is.
        BlockState state = level.getBlockState(pos);
        if (!applicable(level, pos, hack)) return;
        Vec3 center = center(level, pos);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                center.x, center.y, center.z, 10, 0.3, 0.3, 0.3, 0.05);
        switch (hack) {
            case REMOTE_ACTIVATION -> activate(player, level, pos, state);
            case TAKE_CONTROL -> {
                // Only server players can take control; other players get the sparks but nothing
                // else.
                if (player instanceof ServerPlayer server) TakeControl.start(server, pos);
            }
            case DETONATE_GRENADE -> {
                // Netrunning.detonated runs only when the detonation actually happened.
                if (Detonation.block(player, pos)) Netrunning.detonated(player);
            }
            default -> {}
        }
    }

    /** Loads the level's saved device power so it takes effect right away. */
    @SubscribeEvent
    public static void loaded(LevelEvent.Load event) {
        // get registers the level's stored positions in the lookup when any exist, so saved power
        // applies before the first hack in this session.
        if (event.getLevel() instanceof ServerLevel level) DevicePower.get(level);
    }

    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent event) {
        // A broken block loses its stored power, so a block placed there later does not inherit
        // it.
        if (event.getLevel() instanceof ServerLevel level) DevicePower.forget(level, event.getPos());
    }
}
