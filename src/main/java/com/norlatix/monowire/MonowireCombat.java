package com.norlatix.monowire;

import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbState;
import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.ArmControls;
import com.norlatix.cyberware.ArmHardware;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.DenseMarrow;
import com.norlatix.cyberware.DisabledNotice;
import com.norlatix.cyberware.EnemyKills;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.humanity.Humanity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The monowire slash attack: an eight-tick deploy before the first swing, a
 * seven-tick swing, a three-tick buffer and a per-arm cooldown.
 *
 * <p>Hit detection is swept: the server records the wire's shape every tick and
 * sweeps that volume through the tick against every living thing in reach, so
 * the wire strikes everything it passes through regardless of frame rate.</p>
 */
@EventBusSubscriber(modid = "norlatix")
public final class MonowireCombat {

    /** Base cooldown between slashes. */
    public static final int COOLDOWN = 12;
    /** Deploy before the first swing. */
    public static final int FEED_TICKS = 8;
    /** How long the slash lasts. */
    public static final int ACTIVE_TICKS = 7;
    /** Window to queue the next slash. */
    public static final int BUFFER_TICKS = 3;
    /** Tick of the swing at which the strike sound plays. */
    public static final int STRIKE_SOUND_TICK = 2;

    public static final float DAMAGE = 7.0F;
    public static final float CROSS_DAMAGE = 14.0F;

    /** A full Monowire Cross at ready arms leaves both swings cooling down. */
    public static final int CROSS_COOLDOWN = 20;

    /** How long the Cross must charge before it releases. */
    public static final int CHARGE_TICKS = 6;

    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("norlatix", "monowire"));
    private static final ArmHardware.Sessions<Session> SESSIONS = new ArmHardware.Sessions<>();

    private static final ArmHardware.Cooldowns COOLDOWNS = new ArmHardware.Cooldowns();

    private static Session session(Player player, HumanoidArm side) {
        return SESSIONS.get(player, side);
    }

    public static int cooldown(Player player, HumanoidArm side) {
        return COOLDOWNS.get(player, side);
    }

    public static int cooldown(Player player) {
        return COOLDOWNS.max(player);
    }

    public static void reduceCooldown(Player player, int ticks) {
        COOLDOWNS.reduce(player, ticks);
    }

    // Per-arm session: the live swing and its particle physics.
    private static final class Session extends ArmHardware.Session {
        final MonowirePhysics physics = new MonowirePhysics();
        // Shared with the partner arm while crossing, so each target is struck
        // at most once across both sweeps of the move.
        Set<java.util.UUID> hit = new HashSet<>();
        // A Cross swing blocks parries for its whole duration.
        boolean cross;


        Session(Player player) {
            super(player);
        }

    }


    /** The hand on a given side. */
    public static InteractionHand hand(Player player, HumanoidArm side) {
        return ArmImplants.hand(player, side);
    }

    /**
     * Whether the opposite arm is free to brace the wire: arm and hand present,
     * holding and using nothing, and carrying no deployed or arm hardware.
     */
    public static boolean otherHandFree(Player player) {
        return otherHandFree(player, MonowireImplant.side(player));
    }

    /** The same brace, asked of whichever arm is drawing the strike. */
    public static boolean otherHandFree(Player player, HumanoidArm side) {
        HumanoidArm other = side.getOpposite();
        LimbState body = LimbAttachments.functional(player);
        boolean ownHardware = ArmImplants.has(player, other,
                stack -> stack.is(CyberwareItems.MANTIS_BLADES)
                        || stack.is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM)
                        || stack.is(CyberwareItems.MONOWIRE)
                        || stack.is(CyberwareItems.GORILLA_ARMS));
        return !body.isMissing(ArmImplants.part(other))
                && !body.isMissing(ArmImplants.handPart(other))
                && player.getItemInHand(ArmImplants.hand(player, other)).isEmpty()
                && (!player.isUsingItem() || player.getUsedItemHand() != ArmImplants.hand(player, other))
                && !ownHardware
                && !ArmControls.deployedOn(player, other);
    }

    /** True when this arm's hardware and channel can reach a swing now. */
    public static boolean canUse(Player player, HumanoidArm side) {
        return MonowireImplant.hasHardware(player, side) && ArmHardware.free(player, side);
    }

    /** Toggle deployment of every installed wire. Server-side only. */
    public static void toggle(Player player) {
        if (player.level().isClientSide()) return;
        if (DisabledNotice.blocked(player)) return;
        if (MonowireImplant.state(player, HumanoidArm.LEFT).deployed()
                || MonowireImplant.state(player, HumanoidArm.RIGHT).deployed()) {
            retract(player);
            return;
        }
        for (HumanoidArm side : HumanoidArm.values()) {
            if (MonowireImplant.installed(player, side)) deploy(player, side);
        }
    }

    public static boolean deploy(Player player, HumanoidArm side) {
        if (player.level().isClientSide()) return false;
        if (MonowireImplant.state(player, side).deployed() || !canUse(player, side)) return false;
        SESSIONS.set(player, side, new Session(player));
        player.setData(MonowireImplant.stateKey(side), new MonowireState(true, 0, MonowireState.IDLE));
        player.level().playSound(null, player.blockPosition(), SoundEvents.IRON_TRAPDOOR_OPEN,
                SoundSource.PLAYERS, 0.45F, 1.5F);
        return true;
    }

    public static void retract(Player player) {
        for (HumanoidArm side : HumanoidArm.values()) retract(player, side);
    }

    public static void retract(Player player, HumanoidArm side) {
        if (player.level().isClientSide()) return;
        SESSIONS.set(player, side, null);
        if (!MonowireImplant.state(player, side).deployed()) return;
        player.setData(MonowireImplant.stateKey(side), MonowireState.RETRACTED);
        player.level().playSound(null, player.blockPosition(), SoundEvents.IRON_TRAPDOOR_CLOSE,
                SoundSource.PLAYERS, 0.35F, 1.6F);
    }


    // Update the replicated render state: stroke, and action (0 idle, 1 slash, 2 charging, 3 cross).
    private static void action(Player player, HumanoidArm side, int stroke, int action) {
        player.setData(MonowireImplant.stateKey(side),
                MonowireImplant.state(player, side).with(stroke, action));
    }

    /** The ticks a slashing session blocks parries for. */
    private static int blocking(Session s) {
        if (s == null) return 0;
        return s.cross ? s.remaining : Math.max(0, s.remaining - BUFFER_TICKS);
    }

    /** The ticks this arm's slash still blocks parries for (a normal slash's final buffer ticks don't). */
    public static int blockingTicks(Player player, HumanoidArm side) {
        return blocking(session(player, side));
    }

    /** Cancels this arm's running slash, unless it is part of a Cross. */
    public static void interrupt(Player player, HumanoidArm side) {
        Session s = session(player, side);
        if (s == null || s.remaining <= 0 || s.cross) return;
        s.remaining = 0;
        s.physics.cancelSlash();
        action(player, side, MonowireImplant.state(player, side).stroke(), MonowireState.IDLE);
    }

    // This arm's wire is deployed, fully fed out and usable.
    private static boolean ready(Player player, HumanoidArm side, Session s) {
        return s != null && s.level == player.level() && s.age >= FEED_TICKS
                && canUse(player, side)
                && MonowireImplant.deployed(player, side);
    }

    /**
     * Begin this arm's slash now, or buffer it if the arm frees up within the
     * buffer window.
     */
    public static boolean attack(Player player, HumanoidArm side) {
        if (player.level().isClientSide()) return false;
        Session session = session(player, side);
        if (!ready(player, side, session) || charging(player)) return false;
        int wait = Math.max(session.remaining,
                Math.max(cooldown(player, side), ArmHardware.blocking(player, side.getOpposite())));
        if (wait == 0) {
            lash(player, side, session);
            return true;
        }
        if (wait > BUFFER_TICKS) return false;
        SESSIONS.queue(player, session, BUFFER_TICKS);
        return true;
    }

    private static void lash(Player player, HumanoidArm side, Session session) {
        ArmHardware.interrupt(player, side.getOpposite());
        COOLDOWNS.set(player, side, ImplantEffects.meleeInterval(player, ImplantSettings.cooldown("monowire", COOLDOWN)));
        if (DenseMarrow.active(player)) player.causeFoodExhaustion(ImplantEffects.attackExhaustion(player, 0.1F));
        session.hit = new HashSet<>();
        session.cross = false;
        session.buffer = 0;
        session.remaining = MonowirePhysics.STROKE_TICKS;
        // Each lash advances the stroke, which picks the swing shape.
        int stroke = MonowireImplant.state(player, side).stroke() + 1;
        session.physics.slash(player.getLookAngle(), side == HumanoidArm.LEFT, stroke,
                MonowirePhysics.Lash.of(stroke));
        action(player, side, stroke, MonowireState.LASH);
        player.swing(hand(player, side), true);
    }

    /** Both arms ready to cross. */
    public static boolean canCross(Player player) {
        for (HumanoidArm side : HumanoidArm.values()) {
            if (!ready(player, side, session(player, side))) return false;
        }
        return true;
    }

    /** Whether a Cross is being charged. */
    public static boolean charging(Player player) {
        return SESSIONS.charging(player);
    }

    /**
     * Start charging the Cross on both arms, building the charge it spends.
     * Any buffered slash is dropped.
     */
    public static boolean charge(Player player) {
        if (player.level().isClientSide() || !canCross(player) || charging(player)) return false;
        for (HumanoidArm side : HumanoidArm.values()) {
            if (session(player, side).remaining > 0) return false;
        }
        for (HumanoidArm side : HumanoidArm.values()) {
            Session s = session(player, side);
            s.charge = 0;
            s.buffer = 0;
            action(player, side, MonowireImplant.state(player, side).stroke(), MonowireState.CHARGE);
        }
        return true;
    }

    /**
     * Release the charged Cross: both arms slash at once with the Cross swing
     * shape and doubled damage, then share a cooldown. An undercharged release
     * cancels instead.
     */
    public static boolean release(Player player) {
        if (player.level().isClientSide() || !charging(player)) return false;
        boolean full = canCross(player)
                && session(player, HumanoidArm.RIGHT).charge >= CHARGE_TICKS;
        for (HumanoidArm side : HumanoidArm.values()) {
            full &= cooldown(player, side) == 0;
        }
        if (!full) {
            cancel(player);
            return false;
        }
        int recharge = ImplantEffects.meleeInterval(player,
                ImplantSettings.ticks("monowire", "cross_cooldown_seconds", CROSS_COOLDOWN));
        if (DenseMarrow.active(player)) player.causeFoodExhaustion(ImplantEffects.attackExhaustion(player, 0.1F));
        // Both arms sweep together; a shared set stops the second arm from rehitting.
        java.util.Set<java.util.UUID> hit = new java.util.HashSet<>();
        for (HumanoidArm side : HumanoidArm.values()) {
            Session s = session(player, side);
            s.charge = -1;
            s.cross = true;
            s.hit = hit;
            s.buffer = 0;
            s.remaining = MonowirePhysics.STROKE_TICKS;
            COOLDOWNS.set(player, side, recharge);
            int stroke = MonowireImplant.state(player, side).stroke() + 1;
            s.physics.slash(player.getLookAngle(), side == HumanoidArm.LEFT, stroke,
                    MonowirePhysics.Lash.CROSS);
            action(player, side, stroke, MonowireState.CROSS);
        }
        return true;
    }

    public static void cancel(Player player) {
        // Drops a pending charge on both arms.
        if (player.level().isClientSide()) return;
        for (HumanoidArm side : HumanoidArm.values()) {
            Session s = session(player, side);
            if (s != null && s.charge >= 0) {
                s.charge = -1;
                action(player, side, MonowireImplant.state(player, side).stroke(), MonowireState.IDLE);
            }
        }
    }

    // Count strike windows down and land buffered slashes.
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (charging(player) && !canCross(player)) cancel(player);
        COOLDOWNS.tick(player);
        for (HumanoidArm side : HumanoidArm.values()) {
            tick(player, side);
        }
        // Land a buffered per-arm slash once its cooldown, hand, and channel clear.
        for (HumanoidArm side : HumanoidArm.values()) {
            Session s = session(player, side);
            if (s != null && s.buffer > 0 && s.remaining == 0
                    && cooldown(player, side) == 0 && ready(player, side, s)
                    && ArmHardware.blocking(player, side.getOpposite()) == 0
                    && !charging(player)) {
                lash(player, side, s);
                break;
            }
        }
        SESSIONS.tickBuffers(player);
    }


    // Steps the wire physics and strikes anything the wire sweeps through this tick.
    private static void tick(Player player, HumanoidArm side) {
        Session session = session(player, side);
        MonowireState state = MonowireImplant.state(player, side);
        if (!state.deployed() && session == null) return;
        if (!canUse(player, side) || session == null || session.level != player.level()) {
            retract(player, side);
            return;
        }
        session.age++;
        if (session.charge >= 0) session.charge++;

        Vec3 root = MonowireAnchors.wrist(player, side);

        // The attacker's look direction and yaw steer the wire.
        session.physics.aim(player.getLookAngle(), player.getYRot());

        // Obstacles: the owner's body, plus nearby creatures while not slashing.
        session.physics.bodies(MonowireObstacles.of(player, side, !session.physics.slashing(), 1.0F));
        // Anchor the trailing tip to the partner arm while idle; the slash
        // overrides it. Only when the brace rule allows it.
        Vec3 grip = (!session.physics.slashing() && otherHandFree(player, side))
                ? MonowireAnchors.grip(player, side) : null;
        session.physics.tick(root, Math.min(1.0, session.age / (double) FEED_TICKS), grip, player.level());
        // The strike sound plays once at the head of the swing; a Cross plays it from the right arm only.
        if (session.remaining > 0) {
            int elapsed = MonowirePhysics.STROKE_TICKS - session.remaining;
            if (elapsed == STRIKE_SOUND_TICK && (!session.cross || side == HumanoidArm.RIGHT)) {
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS,
                        1.0F, session.cross ? 0.8F : 1.0F);
                if (session.cross) {
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 1.0F);
                }
            }
            if (--session.remaining == 0) {
                session.cross = false;
                action(player, side, MonowireImplant.state(player, side).stroke(), MonowireState.IDLE);
            }
        }
        if (!session.physics.striking()) return;

        // Sweep each span from where it was at the start of the tick to where it
        // is, so a fast swing cannot hop over a thin hitbox between ticks.
        Vec3[] before = session.physics.beforeTick();
        Vec3[] after = session.physics.points();
        net.minecraft.world.phys.AABB bounds = new net.minecraft.world.phys.AABB(root, root)
                .inflate(8.5D);
        boolean cross = session.physics.lash() == MonowirePhysics.Lash.CROSS;
        net.minecraft.world.damagesource.DamageSource source = new net.minecraft.world.damagesource.DamageSource(
                player.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE_TYPE), player, player);
        for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class, bounds,
                e -> e.isAlive() && EnemyKills.hostile(player, e))) {
            if (session.hit.contains(target.getUUID())) continue;
            if (!MonowirePhysics.intersects(before, after, target.getBoundingBox(), 0.065)) continue;
            // A wall between wrist and hitbox stops the wire, as it does the arm.
            Vec3 hitPoint = target.getBoundingBox().getCenter();
            if (root.distanceTo(hitPoint) > 8.0 + target.getBbWidth()) continue;
            if (player.level().clip(new net.minecraft.world.level.ClipContext(root, hitPoint,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE,
                    player)).getType() != net.minecraft.world.phys.HitResult.Type.MISS) continue;
            session.hit.add(target.getUUID());
            target.invulnerableTime = 0; // let the two swings strike separately
            if (target.hurt(source, ArmHardware.strikeDamage(player,
                    cross ? ImplantSettings.fstat("monowire", "cross_damage", CROSS_DAMAGE)
                            : ImplantSettings.fstat("monowire", "damage", DAMAGE)))) {
                target.knockback(cross ? 0.45D : 0.25D, player.getX() - target.getX(), player.getZ() - target.getZ());
                ArmHardware.afterHit(player, target, source, ArmImplants.get(player, side).item());
                Humanity.armHit(player);
            }
        }
    }
}
