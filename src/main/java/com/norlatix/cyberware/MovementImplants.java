/*
 * Runs two movement implants, the Fortified Ankles charged jump and the Reinforced Tendons double
 * jump, from per-player session state kept in memory. tick runs every tick: it re-arms the double
 * jump on the ground and advances or cancels the ankle charge. request handles numbered actions on
 * the server only and applies the vertical launch through jump.
 */
package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.norlatix.netrunning.Netrunning;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** Active movement implants owned by a player rather than a world location. */
public final class MovementImplants {
    /**
     * Default upward velocity for the double jump. It is read through ImplantSettings, so
     * configuration can override it.
     */
    public static final double DOUBLE_JUMP = 0.6;

    /**
     * Holds one player's ankle charge and whether the single mid-air double jump is still
     * available.
     */
    private static final class Session {
        final FortifiedJumpState ankles = new FortifiedJumpState();
        boolean canDouble;
    }

    /**
     * Weakly keyed, so a session is dropped along with its player. It is not saved.
     */
    private static final Map<Player, Session> SESSIONS = new WeakHashMap<>();

    public static void tick(Player p) {
        var session = SESSIONS.computeIfAbsent(p, ignored -> new Session());
        // Touching the ground re-arms the double jump. The flag is only set to false when a double
        // jump is used.
        if (p.onGround()) session.canDouble = true;
        if (!valid(p) || !Implant.FORTIFIED_ANKLES.active(p)) session.ankles.cancel();
        else session.ankles.tick(p.onGround());
    }

    /**
     * Blocks both jumps while riding, flying, fall-flying, in fluids or lava, on a climbable
     * block, during Gorilla bleeding, or when bit 1 of the netrunning flags is set.
     */
    private static boolean valid(Player p) {
        return Installing.canOperate(p) && !GorillaBleeding.active(p) && !p.isPassenger()
                && !p.getAbilities().flying && (Netrunning.flags(p) & 1) == 0
                && !p.isFallFlying() && !p.isInWaterOrBubble() && !p.isInLava() && !p.onClimbable();
    }

    /** Actions: 0 double jump, 1 begin ankle charge, 2 release ankle charge, 3 cancel ankle charge. */
    public static boolean request(Player p, int action) {
        // Client calls do nothing, so the session state only lives on the server side.
        if (p.level().isClientSide()) return false;
        var session = SESSIONS.computeIfAbsent(p, ignored -> new Session());
        // Cancelling is always allowed, even when the player is blocked or in an invalid state.
        if (action == 3) {
            session.ankles.cancel();
            return true;
        }
        if (DisabledNotice.blocked(p)) return false;
        if (!valid(p)) {
            session.ankles.cancel();
            return false;
        }
        if (action == 1 && Implant.FORTIFIED_ANKLES.active(p)) {
            session.ankles.press(p.onGround());
            return true;
        }
        if (action == 2) {
            // release is called before the implant check, so the charge is used up either way. A
            // velocity of 0 means there is no jump.
            double velocity = session.ankles.release(p.onGround());
            if (!Implant.FORTIFIED_ANKLES.active(p) || velocity == 0) return false;
            jump(p, velocity);
            return true;
        }
        // Only while airborne and once per time in the air. Example: jump off the ground, double
        // jump, and canDouble stays false until onGround() is true in tick.
        if (action == 0 && Implant.REINFORCED_TENDONS.active(p)
                && !p.onGround() && session.canDouble) {
            session.canDouble = false;
            jump(p, ImplantSettings.stat("reinforced_tendons", "double_jump_strength", DOUBLE_JUMP));
            if (p.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, p.getX(), p.getY() + 0.1, p.getZ(),
                        1, 0, 0, 0, 0);
            }
            return true;
        }
        return false;
    }

    private static void jump(Player p, double strength) {
        // Replaces only the vertical velocity, keeps horizontal speed, and resets fall distance so
        // the launch cancels any fall damage built up. Exhaustion is 0.2 while sprinting,
        // otherwise 0.05.
        p.setDeltaMovement(p.getDeltaMovement().x, strength, p.getDeltaMovement().z);
        p.setOnGround(false);
        p.fallDistance = 0;
        p.hasImpulse = true;
        p.causeFoodExhaustion(p.isSprinting() ? .2f : .05f);
    }
}
