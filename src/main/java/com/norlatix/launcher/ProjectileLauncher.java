/*
 * Runs the server-side launcher state for each arm: deploying, holding charge, queuing shots,
 * firing volleys and aiming projectiles from a modelled muzzle point. Input calls such as toggle,
 * fire, charge and release only change a per-arm Session and the player's data attachments. The
 * player tick then advances those sessions, spawning a projectile when the pending countdown
 * reaches zero and clearing the firing flag when the remaining countdown does. A shot is accepted
 * only once the session is DEPLOY_TICKS old. It begins at once, or is buffered when its own arm,
 * its cooldown and the opposite arm all clear within SHOT_DELAY ticks. The heavy attachment packs
 * the visible charge flag into bit 0 and a volley counter into the bits above it.
 */
package com.norlatix.launcher;

import com.norlatix.body.hitbox.BodyHitboxes;
import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.cyberware.ZetatechBerserk;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side mechanic for the arm-mounted Projectile Launch System.
 *
 * <p>Handles installation checks, Zetatech berserk checks, deploy/retract transitions,
 * queued shots, charged volleys and projectile spawning for each arm.</p>
 */
@EventBusSubscriber(modid = "norlatix")
public final class ProjectileLauncher {

    /** Ticks after deploying before the launcher can fire. */
    public static final int DEPLOY_TICKS = 16;
    /** Delay between implant activation and projectile emergence. */
    public static final int SHOT_DELAY = 3;
    /** Full per-shot cooldown. */
    public static final int COOLDOWN = 10;
    /** Visible firing duration, independent of shot latency. */
    public static final int FIRE_TICKS = 10;
    /** Final firing ticks during which the arm no longer blocks other hardware. */
    public static final int ACTIVE_TICKS = 5;
    /** Ticks a queued shot stays buffered. */
    public static final int BUFFER_TICKS = 3;
    /** Cooldown applied after a dry fire. */
    public static final int DRY_TICKS = 8;
    /** Hold time required before a released shot discharges a full volley. */
    public static final int CHARGE_TICKS = 15;

    /** Default launch count for a discharged full volley. */
    public static final int VOLLEY_SHOTS = 5;
    /** Ticks between automatic shots in a discharged full volley. */
    public static final int VOLLEY_INTERVAL = 3;

    /**
     * Per-arm launcher state. The inherited fields used here are age, charge (negative when not
     * charging), remaining, buffer and level.
     */
    private static final class Session extends ArmHardware.Session {
        /**
         * pending counts ticks until the next projectile spawns, volley counts shots still owed by
         * a discharged volley, and shots counts the shots already launched in that volley.
         */
        int pending, volley, shots;

        Session(Player player) { super(player); }
    }

    /**
     * Holds at most one Session per player and arm. A null entry means the arm is retracted or was
     * never deployed.
     */
    private static final ArmHardware.Sessions<Session> SESSIONS =
            new ArmHardware.Sessions<>();

    /** Per-hand fire cooldown. */
    private static final ArmHardware.Cooldowns COOLDOWNS = new ArmHardware.Cooldowns();

    /**
     * Each attachment has a left and a right variant. Any side other than LEFT selects the
     * right-hand key.
     */
    public static Supplier<AttachmentType<Boolean>> deployedKey(HumanoidArm side) {
        return side == HumanoidArm.LEFT
                ? PlayerData.LAUNCHER_DEPLOYED : PlayerData.LAUNCHER_DEPLOYED_RIGHT;
    }

    public static Supplier<AttachmentType<Integer>> shotKey(HumanoidArm side) {
        return side == HumanoidArm.LEFT
                ? PlayerData.LAUNCHER_SHOT : PlayerData.LAUNCHER_SHOT_RIGHT;
    }

    public static Supplier<AttachmentType<Boolean>> firingKey(HumanoidArm side) {
        return side == HumanoidArm.LEFT
                ? PlayerData.LAUNCHER_FIRING : PlayerData.LAUNCHER_FIRING_RIGHT;
    }

    public static Supplier<AttachmentType<Integer>> heavyKey(HumanoidArm side) {
        return side == HumanoidArm.LEFT
                ? PlayerData.LAUNCHER_HEAVY : PlayerData.LAUNCHER_HEAVY_RIGHT;
    }

    /**
     * Bit 0 of the heavy value is set by charge and cleared by cancel and retract. It only counts
     * while the arm is deployed.
     */
    public static boolean chargeShown(Player player, HumanoidArm side) {
        return deployed(player, side)
                && (player.getData(heavyKey(side)) & 1) != 0;
    }

    /**
     * volley adds 2 for each discharged volley, so shifting out the charge bit gives the volley
     * count.
     */
    public static int volleys(Player player, HumanoidArm side) {
        return player.getData(heavyKey(side)) >> 1;
    }

    /** True during a launched shot or volley, not while merely holding charge. */
    public static boolean firing(Player player, HumanoidArm side) {
        return deployed(player, side)
                && player.getData(firingKey(side));
    }

    /** Firing ticks that still reserve the arm before the final active window. */
    public static int blockingTicks(Player player, HumanoidArm side) {
        Session s = session(player, side);
        // Only the part of remaining above ACTIVE_TICKS blocks the arm. A fresh shot with
        // remaining 10 reports 5, and remaining 4 reports 0.
        return s == null ? 0 : Math.max(0, s.remaining - ACTIVE_TICKS);
    }

    /** Cancels only a visible non-blocking shot, never delayed or uncancelable weapon work. */
    public static void interrupt(Player player, HumanoidArm side) {
        Session s = session(player, side);
        // Leaves the shot alone while a projectile is still pending or the arm is still blocking,
        // so only the final ACTIVE_TICKS window can be cut short.
        if (s == null || s.pending != 0 || blockingTicks(player, side) != 0) return;

        s.remaining = 0;
        player.setData(firingKey(side), false);
    }

    private static Session session(Player p, HumanoidArm side) {
        return SESSIONS.get(p, side);
    }

    /** Longest launcher cooldown across both hands. */
    public static int cooldown(Player player) { return COOLDOWNS.max(player); }

    public static int cooldown(Player player, HumanoidArm side) {
        return COOLDOWNS.get(player, side);
    }

    /** Shortens the launcher cooldowns by the given ticks. */
    public static void reduceCooldown(Player player, int ticks) {
        COOLDOWNS.reduce(player, ticks);
    }

    public static boolean installed(Player player) {
        return ArmImplants.has(player,
                s -> s.is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM));
    }

    public static boolean installed(Player player, HumanoidArm side) {
        return ArmImplants.has(player, side,
                s -> s.is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM));
    }

    /** Whether the launch system is fitted to that arm. */
    public static boolean active(Player player, HumanoidArm side) {
        return ArmHardware.fitted(player, side, CyberwareItems.PROJECTILE_LAUNCH_SYSTEM);
    }

    public static boolean active(Player player) {
        return active(player, HumanoidArm.RIGHT) || active(player, HumanoidArm.LEFT);
    }

    /** A hand may deploy only when the system is active, ranged use is allowed and that arm is free. */
    public static boolean canDeploy(Player player, HumanoidArm side) {
        return active(player, side) && ZetatechBerserk.rangedAllowed(player)
                && ArmHardware.free(player, side);
    }

    public static boolean canDeploy(Player player) {
        return canDeploy(player, HumanoidArm.RIGHT) || canDeploy(player, HumanoidArm.LEFT);
    }

    public static boolean deployed(Player player, HumanoidArm side) {
        return active(player, side) && player.getData(deployedKey(side));
    }

    public static boolean deployed(Player player) {
        return deployed(player, HumanoidArm.RIGHT) || deployed(player, HumanoidArm.LEFT);
    }

    /** Installs the held launch system into an arm. */
    public static boolean installHeld(Player player) {
        return ArmHardware.installHeld(player,
                s -> s.is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM), true);
    }

    /** Retracts both launchers if either is deployed, otherwise deploys both. */
    public static void toggle(Player player) {
        if (player.level().isClientSide()) return;

        // Deploy results are ignored, so an arm without the launcher fitted simply stays
        // retracted.
        if (deployed(player)) retract(player);
        else {
            deploy(player, HumanoidArm.RIGHT);
            deploy(player, HumanoidArm.LEFT);
        }
    }

    public static boolean deploy(Player player, HumanoidArm side) {
        // The installed check rejects an arm that has no launcher at all before the deployed flag
        // is even read.
        if (player.level().isClientSide() || !installed(player, side)) return false;
        // Re-deploying an arm that is already deployed keeps its existing session, so its age and
        // charge are not reset.
        if (player.getData(deployedKey(side))) return true;
        if (!canDeploy(player, side)) return false;

        player.setData(deployedKey(side), true);
        SESSIONS.set(player, side, new Session(player));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.PLAYERS, 0.4f, 1.2f);
        return true;
    }

    /** Cancels queued launches and lets the shared model animation retract the arm. */
    public static void retract(Player player, HumanoidArm side) {
        if (player.level().isClientSide()) return;

        // Dropping the session discards any pending shot, buffered shot, volley and charge
        // together.
        SESSIONS.set(player, side, null);
        player.setData(firingKey(side), false);
        // Only the charge bit is cleared. The volley counter in the upper bits survives
        // retraction.
        player.setData(heavyKey(side), player.getData(heavyKey(side)) & ~1);
        // The close sound plays only on a real deployed-to-retracted change, so repeated retracts
        // from the tick stay silent.
        if (player.getData(deployedKey(side))) {
            player.setData(deployedKey(side), false);
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.PLAYERS, 0.35f, 1.2f);
        }
    }

    public static void retract(Player player) {
        retract(player, HumanoidArm.RIGHT);
        retract(player, HumanoidArm.LEFT);
    }

    /** Fires at once, or queues the shot if the arm frees up within SHOT_DELAY ticks. */
    public static boolean fire(Player player, HumanoidArm side) {
        if (player.level().isClientSide() || !deployed(player, side)
                || !canDeploy(player, side)) return false;

        Session s = session(player, side);
        // A session from another level, one younger than DEPLOY_TICKS, or one that is holding
        // charge cannot fire. A held charge must go through release.
        if (s == null || s.level != player.level() || s.age < DEPLOY_TICKS
                || s.charge >= 0) return false;

        // wait is the longest of three delays: this arm's own firing time, its cooldown, and how
        // long the opposite arm stays blocking.
        int wait = Math.max(s.remaining,
                Math.max(cooldown(player, side),
                        ArmHardware.blocking(player, side.getOpposite())));
        // Ammunition is checked only when the shot could start now. A queued shot is not checked
        // here.
        if (wait == 0 && LauncherShots.pick(player, side).isEmpty()) {
            dryFire(player, side);
            return false;
        }
        if (wait == 0) {
            begin(player, side, s);
            return true;
        }
        // A shot that would wait more than SHOT_DELAY ticks is dropped rather than queued. For
        // example, a wait of 2 is buffered and a wait of 4 is refused.
        if (wait > SHOT_DELAY) return false;

        // The queued shot stays buffered for BUFFER_TICKS ticks. The tick loop starts it once all
        // three delays reach zero.
        SESSIONS.queue(player, s, BUFFER_TICKS);
        return true;
    }

    /** Starts a held charge after all normal continuous-fire startup requirements. */
    public static boolean charge(Player player, HumanoidArm side) {
        if (player.level().isClientSide() || !deployed(player, side)
                || !canDeploy(player, side)) return false;

        Session s = session(player, side);
        // Charging needs a fully idle arm with no shot in flight, no cooldown, a non-blocking
        // opposite arm and a shot available.
        if (s == null || s.level != player.level() || s.age < DEPLOY_TICKS
                || s.charge >= 0 || s.remaining > 0 || s.pending > 0
                || cooldown(player, side) > 0
                || ArmHardware.blocking(player, side.getOpposite()) > 0
                || LauncherShots.pick(player, side).isEmpty()) return false;

        // A charge of 0 starts the hold count, which the tick raises each tick. Zeroing buffer
        // drops any queued shot so it cannot begin during the hold.
        s.charge = 0;
        s.buffer = 0;
        // Setting bit 0 shows the charge state without touching the volley counter.
        player.setData(heavyKey(side), player.getData(heavyKey(side)) | 1);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.CROSSBOW_LOADING_START.value(), SoundSource.PLAYERS,
                0.7f, 0.8f);
        return true;
    }

    public static void release(Player player, HumanoidArm side) {
        if (player.level().isClientSide()) return;

        Session s = session(player, side);
        // full must be computed before cancel, because cancel resets charge to -1. A hold of at
        // least CHARGE_TICKS on an idle arm gives a volley.
        boolean full = s != null && s.charge >= CHARGE_TICKS
                && s.remaining == 0 && s.pending == 0 && cooldown(player, side) == 0
                && deployed(player, side) && canDeploy(player, side);
        // Cancelling first also lets the fallback fire pass its charge check, so a short hold
        // becomes an ordinary shot.
        cancel(player, side);
        if (full) volley(player, side, s);
        else fire(player, side);
    }

    public static void cancel(Player player, HumanoidArm side) {
        Session s = session(player, side);
        // Does nothing when the arm has no session or is not charging.
        if (s == null || s.charge < 0) return;

        s.charge = -1;
        player.setData(heavyKey(side),
                player.getData(heavyKey(side)) & ~1);
    }

    private static void volley(Player player, HumanoidArm side, Session s) {
        // The configured count is clamped to at least 1, so a zero or negative setting still fires
        // one projectile.
        int shots = Math.max(1, ImplantSettings.istat(
                "projectile_launch_system", "volley_shots", VOLLEY_SHOTS));
        s.volley = shots;
        s.shots = 0;
        s.pending = 1;
        // Firing time covers every interval plus the visible tail. With 5 shots this is 5 × 3 + 10
        // = 25 ticks.
        s.remaining = shots * VOLLEY_INTERVAL + FIRE_TICKS;
        s.buffer = 0;
        player.setData(firingKey(side), true);
        // Adding 2 increments the volley counter that volleys reads, leaving bit 0 unchanged.
        player.setData(heavyKey(side),
                player.getData(heavyKey(side)) + 2);

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS,
                0.8f, 0.7f);
    }

    private static void dryFire(Player player, HumanoidArm side) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL,
                SoundSource.PLAYERS, 0.6f, 1.4f);
        // A dry fire sets this hand's cooldown, which blocks fire and charge until it runs out.
        COOLDOWNS.set(player, side, DRY_TICKS);
    }

    private static void begin(Player player, HumanoidArm side, Session s) {
        // Starting a shot interrupts whatever the opposite arm is doing before this arm claims the
        // firing state.
        ArmHardware.interrupt(player, side.getOpposite());
        // The projectile appears SHOT_DELAY ticks later, while the arm shows firing for
        // FIRE_TICKS.
        s.pending = SHOT_DELAY;
        s.remaining = FIRE_TICKS;
        s.buffer = 0;
        player.setData(firingKey(side), true);
        // Increments a per-arm shot counter with each shot that begins.
        player.setData(shotKey(side),
                player.getData(shotKey(side)) + 1);
    }

    private static void shoot(Player player, HumanoidArm side, Session s) {
        if (!(player.level() instanceof ServerLevel level)) return;

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 muzzle = LauncherAim.muzzle(player, side);
        // Traces from the eye to the muzzle so that a muzzle inside a wall does not spawn the
        // projectile behind it.
        BlockHitResult obstruction = level.clip(new ClipContext(
                eye, muzzle, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // On a hit, the muzzle moves to the hit point and backs off 0.06 blocks towards the eye.
        if (obstruction.getType() != HitResult.Type.MISS) {
            muzzle = LauncherShots.worldLocation(level, obstruction)
                    .subtract(muzzle.subtract(eye).normalize().scale(0.06));
        }

        // Aims along a 64-block ray from the eye, so projectiles converge on what the crosshair
        // points at rather than flying parallel to the view.
        Vec3 end = eye.add(look.scale(64.0));
        BlockHitResult block = level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 target = block.getType() == HitResult.Type.MISS
                ? end : LauncherShots.worldLocation(level, block);

        // Entity picking is limited to the squared distance to the block target, so entities
        // behind the hit wall are ignored. Spectators, the player and other projectiles are
        // skipped.
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(player, eye,
                target,
                player.getBoundingBox().expandTowards(look.scale(64.0)).inflate(1.0),
                other -> other.isPickable() && !other.isSpectator() && other != player
                        && !(other instanceof Projectile),
                eye.distanceToSqr(target));
        if (entity != null) target = entity.getLocation();

        Vec3 direction = target.subtract(muzzle).normalize();
        // If the muzzle already sits at the target, normalising yields a near-zero vector, and the
        // plain look direction is used instead.
        if (direction.lengthSqr() < 0.5) direction = look;

        // The post-increment leaves the first volley shot straight. Later shots spread by 2 to 7
        // degrees at a random angle around the aim line.
        if (s.volley > 0 && s.shots++ > 0) {
            direction = LauncherShots.spread(
                    direction,
                    player.getRandom().nextDouble() * Math.PI * 2.0,
                    Math.toRadians(2.0 + player.getRandom().nextDouble() * 5.0));
        }

        ItemStack stack = LauncherShots.pick(player, side);
        LauncherShots.Tier tier = LauncherShots.tier(level, stack);
        if (LauncherShots.fire(level, player, side, stack, muzzle, direction)) {
            int recharge = tier.cooldown();
            // A single shot subtracts SHOT_DELAY from the tier cooldown, so a tier cooldown of 10
            // leaves 7. Volley shots instead add each tier cooldown on top of whatever cooldown is
            // left.
            COOLDOWNS.set(player, side, s.volley > 0
                    ? cooldown(player, side) + recharge : recharge - SHOT_DELAY);
            if (tier.recoil() > 0.0) {
                player.push(look.scale(-tier.recoil()));
                // Marking the player hurt makes the server send the recoil velocity to the client.
                player.hurtMarked = true;
            }
            // After a successful volley shot with more owed, the next shot is scheduled
            // VOLLEY_INTERVAL ticks later. The final shot leaves volley at 0.
            if (s.volley > 0 && --s.volley > 0) s.pending = VOLLEY_INTERVAL;
        } else if (s.volley > 0) {
            s.volley = 0;
            level.playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL,
                    SoundSource.PLAYERS, 0.6f, 1.4f);
        } else {
            dryFire(player, side);
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        COOLDOWNS.tick(player);
        for (HumanoidArm side : HumanoidArm.values()) {
            Session s = session(player, side);
            // Skips arms that have no deployed flag and no session.
            if (!player.getData(deployedKey(side)) && s == null) continue;
            // Retracts an arm whose launcher became unusable, whose session is missing, or whose
            // player changed level.
            if (!canDeploy(player, side) || s == null || s.level != player.level()) {
                retract(player, side);
                continue;
            }

            ++s.age;
            // Counts hold time for release while charging. Non-negative means charging.
            if (s.charge >= 0) ++s.charge;
            // Decrementing and testing together means pending 3 spawns the projectile on the third
            // tick.
            if (s.pending > 0 && --s.pending == 0) shoot(player, side, s);
            // Clears the firing flag when the firing time runs out, separately from when the
            // projectile spawns.
            if (s.remaining > 0 && --s.remaining == 0) {
                player.setData(firingKey(side), false);
            }
        }

        for (HumanoidArm side : HumanoidArm.values()) {
            Session s = session(player, side);
            // A buffered shot starts only when its arm is idle, off cooldown and the opposite arm
            // is not blocking.
            if (s == null || s.buffer <= 0 || s.remaining != 0
                    || cooldown(player, side) != 0
                    || ArmHardware.blocking(player, side.getOpposite()) != 0) continue;

            begin(player, side, s);
            // At most one buffered shot starts per tick, checked in HumanoidArm order.
            break;
        }
        // Buffer ageing runs after the start check in the loop above.
        SESSIONS.tickBuffers(player);
    }

    public static final class LauncherAim {
        /** Launch origin in model voxels above the shoulder pivot. */
        public static final double MUZZLE_UP = 3.7065235622;
        /** Launch origin in model voxels forward from the shoulder pivot. */
        public static final double MUZZLE_FORWARD = 9.9198687778;

        /**
         * Defaults to the left arm's muzzle.
         */
        public static Vec3 muzzle(Player player) {
            return muzzle(player, HumanoidArm.LEFT);
        }

        public static Vec3 muzzle(Player player, HumanoidArm side) {
            return muzzle(player.position(), player.getLookAngle(),
                    player.getYRot(),
                    player.getScale(), player.isCrouching(),
                    // Subtract the model-root's data-driven displacement so the arm is
                    // positioned against the actual player rather than its vertex origin.
                    BodyHitboxes.modelDrop(player),
                    side == HumanoidArm.RIGHT);
        }

        public static Vec3 muzzle(Vec3 feet, Vec3 look, float yawDegrees, double scale,
                                  boolean crouching, double modelDrop) {
            // Leaves the side offset unmirrored, which is the left-arm position.
            return muzzle(feet, look, yawDegrees, scale, crouching, modelDrop, false);
        }

        public static Vec3 muzzle(Vec3 feet, Vec3 look, float yawDegrees, double scale,
                                  boolean crouching, double modelDrop, boolean mirrored) {
            // left is the horizontal axis perpendicular to the yaw facing. up is perpendicular to
            // both look and left, so it tilts as the player pitches.
            double yaw = Math.toRadians(yawDegrees);
            Vec3 left = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
            Vec3 up = look.cross(left).normalize();
            // Mirroring flips only the sideways axis, placing the muzzle on the right shoulder.
            if (mirrored) left = left.scale(-1.0);

            // Player skin model scale of 15/16.
            double modelScale = 15.0 / 16.0;
            // Standing gives (1.501 − 2/16) × 15/16 = 1.29 blocks. Crouching gives (1.501 −
            // 5.2/16) × 15/16 − 0.125 = 0.9775 blocks.
            double shoulderHeight = (1.501 - (crouching ? 5.2 : 2.0) / 16.0)
                    * modelScale - (crouching ? 0.125 : 0.0);
            // Each voxel offset is converted at 15/16 × 1/16 blocks and multiplied by player
            // scale. At scale 1 that is about 0.293 blocks sideways and about 0.581 blocks
            // forward.
            return feet.add(0.0, shoulderHeight * scale - modelDrop, 0.0)
                    .add(left.scale(5.0 * modelScale / 16.0 * scale))
                    .add(up.scale(MUZZLE_UP * modelScale / 16.0 * scale))
                    .add(look.scale(MUZZLE_FORWARD * modelScale / 16.0 * scale));
        }
    }
}
