package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.norlatix.netrunning.Detonation;
import com.norlatix.netrunning.TakeControl;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Kiroshi optics upgrades: enemy detection and optional hidden-device scanning. */
public final class KiroshiOptics {

    /** The Kiroshi optics classes, in lookup order. */
    public static final List<Implant> ALL = List.of(
            Implant.THE_ORACLE, Implant.STALKER, Implant.SENTRY, Implant.DOOMSAYER,
            Implant.COCKATRICE, Implant.CLAIRVOYANT, Implant.KIROSHI_OPTICS);

    /** Block tag of traps the optics contour. */
    public static final TagKey<Block> TRAPS =
            TagKey.create(Registries.BLOCK,
                    ResourceLocation.parse("norlatix:optics/traps"));

    /** Block tag of control devices the Sentry optic reveals. */
    public static final TagKey<Block> DEVICES =
            TagKey.create(Registries.BLOCK,
                    ResourceLocation.parse("norlatix:optics/devices"));

    /** How long the scan state lasts after a scan, in ticks (5 seconds). */
    public static final int AFTER_SCAN = 100;

    /** Clairvoyant's enemy-detection radius, in blocks. */
    public static final double CLAIRVOYANT_RANGE = 20;

    /** How far Kiroshi optics contour traps, in blocks. */
    public static final double TRAP_RANGE = 30;

    /** How far a Sentry optic reveals a control device, in blocks. */
    public static final double DEVICE_RANGE = 40;

    /** Stalker horizontal scan range, in blocks. */
    public static final double STALKER_RANGE = 20;

    /** Stalker vertical scan range, in blocks. */
    public static final double STALKER_DEPTH = 50;

    public static boolean optic(Implant i) {
        return i != null && ALL.contains(i);
    }

    /** The optic the player has installed, the first in the list order (or null). */
    public static Implant installed(Player p) {
        // With several optics active, the first in ALL wins, so THE_ORACLE outranks the others.
        for (Implant o : ALL) if (o.active(p)) return o;
        return null;
    }

    /** Whether this optic detects enemies. */
    public static boolean enemies(Player p) {
        return Implant.CLAIRVOYANT.active(p);
    }

    /** Whether this optic contours hostiles in a cylinder around the player. */
    public static boolean stalker(Player p) {
        // The Oracle grants stalker, trap and device vision. Clairvoyant alone gives enemy
        // detection.
        return Implant.STALKER.active(p) || Implant.THE_ORACLE.active(p);
    }

    /** Whether this optic contours traps. */
    public static boolean traps(Player p) {
        return Implant.DOOMSAYER.active(p) || Implant.THE_ORACLE.active(p);
    }

    /** Whether this optic reveals control devices. */
    public static boolean devices(Player p) {
        return Implant.SENTRY.active(p) || Implant.THE_ORACLE.active(p);
    }

    /**
     * Whether the player is scanning right now, or is within the window after a scan
     * (the `scan_after` clock) while an optic is installed.
     */
    public static boolean scanned(Player p) {
        // && binds tighter than ||. An active scan is enough on its own, while the after-scan
        // window also needs an installed optic.
        return ImplantEffects.scanning(p)
                || ImplantEffects.state(p).clock("scan_after") > 0 && KiroshiOptics.installed(p) != null;
    }

    /** Whether a block reads as a trap to the optics. */
    public static boolean trap(Level level, BlockState state) {
        return state.is(TRAPS) || Detonation.explosive(level, state);
    }

    /** Whether a block reads as a control device to the Sentry optic. */
    public static boolean device(BlockState state) {
        return state.is(DEVICES) || TakeControl.controls(state);
    }

    /** A point within trap range and inside the crosshair cone. */
    public static boolean nearCrosshair(Vec3 eye, Vec3 look, Vec3 point) {
        Vec3 offset = point.subtract(eye);
        // Squared distances are compared, so the default range of 30 becomes 900. The look vector
        // must be unit length for the 0.95 dot limit to mean a cone of about 18 degrees either
        // side of the crosshair.
        return offset.lengthSqr() <= ImplantSettings.stat("doomsayer", "trap_range", TRAP_RANGE) * ImplantSettings.stat("doomsayer", "trap_range", TRAP_RANGE)
                && look.dot(offset.normalize()) >= 0.95;
    }

    /** Whether the entity is an eligible enemy within Clairvoyant's range and in line of sight. */
    public static boolean clairvoyant(Player p, LivingEntity e) {
        // Squared comparison: the default range of 20 allows up to 400.
        return e.isAlive()
                && e.distanceToSqr(p) <= ImplantSettings.stat("clairvoyant", "enemy_range", CLAIRVOYANT_RANGE) * ImplantSettings.stat("clairvoyant", "enemy_range", CLAIRVOYANT_RANGE)
                && EnemyKills.eligible(p, e)
                && p.hasLineOfSight(e);
    }

    /** Stalker contours eligible entities within its horizontal and vertical ranges. */
    public static boolean stalked(Player p, LivingEntity e) {
        // This is a cylinder, not a sphere. The squared horizontal distance is checked against the
        // radius (default 20, so 400). The height difference is checked separately, up or down
        // (default 50).
        double dx = e.getX() - p.getX(), dz = e.getZ() - p.getZ();
        return e.isAlive() && dx * dx + dz * dz <= ImplantSettings.stat("stalker", "horizontal_range", STALKER_RANGE) * ImplantSettings.stat("stalker", "horizontal_range", STALKER_RANGE)
                && Math.abs(e.getY() - p.getY()) <= ImplantSettings.stat("stalker", "vertical_range", STALKER_DEPTH) && EnemyKills.eligible(p, e);
    }

    /**
     * Entities tagged as explosives or security devices count when their bounding-box center
     * passes the trap-range crosshair test.
     */
    public static boolean dangerous(Entity e, Vec3 eye, Vec3 look) {
        return e.isAlive() && (e.getType().is(ScannerTargets.EXPLOSIVES) || e.getType().is(ScannerTargets.SECURITY))
                && nearCrosshair(eye, look, e.getBoundingBox().getCenter());
    }

    /** Gates a per-block overlay on scan + optic + kind + range. */
    public static boolean reveals(Player p, Level level, BlockPos pos, Vec3 center) {
        // The scan gate is checked first so no block state is fetched while nothing is being
        // scanned.
        if (!scanned(p)) return false;
        var state = level.getBlockState(pos);
        // Distance is measured from TakeControl.eye, not from the block position.
        double distanceSquared = TakeControl.eye(p).distanceToSqr(center);
        // Either test suffices. Devices use the Sentry range (default 40) and traps the Doomsayer
        // range (default 30).
        return (devices(p) && device(state) && distanceSquared <= ImplantSettings.stat("sentry", "device_range", DEVICE_RANGE) * ImplantSettings.stat("sentry", "device_range", DEVICE_RANGE))
                || (traps(p) && trap(level, state) && distanceSquared <= ImplantSettings.stat("doomsayer", "trap_range", TRAP_RANGE) * ImplantSettings.stat("doomsayer", "trap_range", TRAP_RANGE));
    }

    /** Pack-extendable entity tags the optics contour. */
    public static final class ScannerTargets {
        /** Security devices. */
        public static final TagKey<EntityType<?>> SECURITY =
                TagKey.create(Registries.ENTITY_TYPE,
                        ResourceLocation.parse("norlatix:scanner_security_devices"));
        /** Explosives. */
        public static final TagKey<EntityType<?>> EXPLOSIVES =
                TagKey.create(Registries.ENTITY_TYPE,
                        ResourceLocation.parse("norlatix:scanner_explosives"));
    }
}
