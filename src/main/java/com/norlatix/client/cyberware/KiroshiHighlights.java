/*
 * Each client tick, this clears and refills the set of living entities the local player's optics
 * flag, testing only those inside a box sized by the largest configured range. Every SWEEP ticks
 * it rebuilds the device and trap block sets by scanning a cube around the eye, both in the world
 * and in each Sable ship's block space. When the player, level or scan is absent, all sets empty
 * and the clock resets. Renderers read the sets through the accessors and use onShip to place ship
 * blocks.
 */
package com.norlatix.client.cyberware;

import com.norlatix.client.netrunning.TakeControlClient;
import com.norlatix.compat.SableCompatibility;
import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.KiroshiOptics;
import com.norlatix.netrunning.DeviceHacks;
import com.norlatix.netrunning.TakeControl;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Quaternionf;
import org.joml.Vector3d;

/**
 * What the local player's Kiroshi optics show through walls while a scan is on (or its
 * after-scan window runs), as {@link KiroshiOptics} rules it: Clairvoyant's enemies in sight,
 * Stalker's hostiles in its cylinder, and dangerous things near the crosshair; Sentry's
 * control devices and Doomsayer's traps in range, on Sable ships too. Scan vision draws them.
 */
@EventBusSubscriber(modid = "norlatix", value = Dist.CLIENT)
public final class KiroshiHighlights {

    /** Ticks between block sweeps; entities are checked every tick. */
    private static final int SWEEP = 10;

    /**
     * Rebuilt from scratch each tick; it is cleared before the null checks so nothing stays
     * highlighted once scanning stops.
     */
    private static final Set<Entity> ENTITIES = new HashSet<>();
    /**
     * Each sweep assigns a new set rather than changing this one, so a set already handed to a
     * reader is not altered by later sweeps.
     */
    private static Set<BlockPos> devices = Set.of();
    private static Set<BlockPos> traps = Set.of();
    private static int clock;

    public static boolean highlighted(Entity entity) {
        return ENTITIES.contains(entity);
    }

    public static Set<BlockPos> devices() {
        return devices;
    }

    public static Set<BlockPos> traps() {
        return traps;
    }

    /** Every revealed block, devices and traps. */
    public static Iterable<BlockPos> revealed() {
        // A fresh copy each call, so adding to it leaves the sweep's sets untouched; a block sits
        // in at most one of them.
        Set<BlockPos> all = new HashSet<>(devices);
        all.addAll(traps);
        return all;
    }

    /** Moves the pose from world space onto the Sable ship holding the block, if any. */
    public static void onShip(PoseStack pose, ClientLevel level, BlockPos pos, float partialTick) {
        // Without Sable loaded, body is null and the pose stays in world space.
        SubLevel body = SableCompatibility.loaded() ? Sable.HELPER.getContaining(level, pos) : null;
        if (!(body instanceof ClientSubLevel ship)) return;
        Pose3dc at = ship.renderPose(partialTick);
        // Maps a ship-local point p to position + orientation·(scale·(p − rotationPoint)); the
        // steps apply right to left, so their order matters, and it is the inverse of the eye
        // transform in sweep.
        pose.translate(at.position().x(), at.position().y(), at.position().z());
        pose.mulPose(new Quaternionf(at.orientation()));
        pose.scale((float) at.scale().x(), (float) at.scale().y(), (float) at.scale().z());
        pose.translate(-at.rotationPoint().x(), -at.rotationPoint().y(), -at.rotationPoint().z());
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        ENTITIES.clear();
        if (player == null || level == null || !KiroshiOptics.scanned(player)) {
            devices = traps = Set.of();
            clock = 0;
            return;
        }
        Vec3 eye = TakeControlClient.eye(player), look = TakeControlClient.look(player);
        // reach is the widest horizontal range of the three. With example ranges of trap 8, enemy
        // 16 and stalker 12 across and 20 up, reach is 16 and the box is 16 wide and 20 tall on
        // each side.
        double reach = Math.max(ImplantSettings.stat("doomsayer", "trap_range", KiroshiOptics.TRAP_RANGE), Math.max(
                ImplantSettings.stat("clairvoyant", "enemy_range", KiroshiOptics.CLAIRVOYANT_RANGE),
                ImplantSettings.stat("stalker", "horizontal_range", KiroshiOptics.STALKER_RANGE)));
        double depth = Math.max(reach, ImplantSettings.stat("stalker", "vertical_range", KiroshiOptics.STALKER_DEPTH));
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach, depth, reach), e -> e != player)) {
            // && binds tighter than ||, so each line is one whole test, and an entity passing any
            // of the three is highlighted.
            if (KiroshiOptics.enemies(player) && KiroshiOptics.clairvoyant(player, e)
                    || KiroshiOptics.stalker(player) && KiroshiOptics.stalked(player, e)
                    || KiroshiOptics.dangerous(e, eye, look)) {
                ENTITIES.add(e);
            }
        }
        // After a reset, clock is 0, so the first scanned tick sweeps at once; later sweeps fall
        // on clock values 10, 20 and so on.
        if (clock++ % SWEEP == 0) sweep(level, player);
    }

    /** Rebuilds the device and trap sets from the blocks in range, around the player and on ships. */
    private static void sweep(ClientLevel level, LocalPlayer player) {
        // A range of 0 turns that kind off; when both are 0, the check below skips all scanning
        // and the sets become empty.
        double deviceRange = KiroshiOptics.devices(player)
                ? ImplantSettings.stat("sentry", "device_range", KiroshiOptics.DEVICE_RANGE) : 0;
        double trapRange = KiroshiOptics.traps(player)
                ? ImplantSettings.stat("doomsayer", "trap_range", KiroshiOptics.TRAP_RANGE) : 0;
        Set<BlockPos> foundDevices = new HashSet<>(), foundTraps = new HashSet<>();
        int range = (int) Math.ceil(Math.max(deviceRange, trapRange));
        if (range > 0) {
            Vec3 eye = TakeControl.eye(player);
            sweep(level, BlockPos.containing(eye), range, eye, deviceRange, trapRange, foundDevices, foundTraps);
            ClientSubLevelContainer ships = SableCompatibility.loaded() ? SubLevelContainer.getContainer(level) : null;
            if (ships != null) {
                for (ClientSubLevel ship : ships.getAllSubLevels()) {
                    // The eye in the ship's own block space.
                    Pose3dc at = ship.logicalPose();
                    // Undoes onShip's mapping: subtract the position, undo the rotation, divide by
                    // the scale, then add the rotation point.
                    Vector3d local = at.orientation().transformInverse(new Vector3d(eye.x, eye.y, eye.z).sub(at.position()))
                            .div(at.scale()).add(at.rotationPoint());
                    sweep(level, BlockPos.containing(local.x, local.y, local.z), range, eye, deviceRange, trapRange,
                            foundDevices, foundTraps);
                }
            }
        }
        devices = foundDevices;
        traps = foundTraps;
    }

    private static void sweep(ClientLevel level, BlockPos center, int range, Vec3 eye, double deviceRange,
                              double trapRange, Set<BlockPos> foundDevices, Set<BlockPos> foundTraps) {
        // Covers a cube of side 2·range+1, e.g. range 16 gives 33³ = 35,937 positions per centre.
        // betweenClosed hands out one reused mutable position, hence immutable() when storing.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-range, -range, -range), center.offset(range, range, range))) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            boolean device = deviceRange > 0 && KiroshiOptics.device(state);
            boolean trap = trapRange > 0 && KiroshiOptics.trap(level, state);
            if (!device && !trap) continue;
            double distance = eye.distanceToSqr(DeviceHacks.center(level, pos));
            // A block that is both a device and a trap goes to devices when in device range, and
            // otherwise to traps if it is within trap range.
            if (device && distance <= deviceRange * deviceRange) foundDevices.add(pos.immutable());
            else if (trap && distance <= trapRange * trapRange) foundTraps.add(pos.immutable());
        }
    }
}
