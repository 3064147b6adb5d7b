/*
 * Sets up melee fights between two logged-in players and checks which body part takes the damage.
 * Each test places its pair at its own x coordinate under its own names, so players from other
 * tests on the shared host never stand in the way. A hit is played the way the host plays it: the
 * attack event first, then hurt with a player-attack source. The tests then read per-part
 * integrity ratios, health, missing parts and attack speed.
 */
package com.norlatix.body;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.body.hitbox.BodyHitboxes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.Test;

/** A melee hit on a player lands on the body part the attacker's look ray hits. */
class BodyDamageTest {

    /** A target facing +z at x, and an attacker 2 blocks in front of it whose eye is level with the target's right arm. */
    private static ServerPlayer[] duel(String name, double x) {
        ServerPlayer target = Booted.HOST.login(name + "Target");
        ServerPlayer attacker = Booted.HOST.login(name + "Attacker");
        target.moveTo(x, 64, 0, 0, 0);
        double size = BodyHitboxes.SKIN_SCALE;
        // The attacker's eye ends up at 64 + 1.2188 × SKIN_SCALE, because the eye height is
        // subtracted from the feet position. A target facing +z has its right side toward −x,
        // hence the −0.375 offset. Yaw 180 turns the attacker at z = 2 back toward −z and the
        // target.
        attacker.moveTo(x - 0.375 * size, 64 + 1.2188 * size - attacker.getEyeHeight(), 2, 180, 0);
        return new ServerPlayer[] {target, attacker};
    }

    /** A melee hit as the host runs it: the attack event, then the hurt with the attacker's player-attack source. */
    private static boolean melee(Player attacker, Player target, float damage) {
        // A cancelled attack event stops the hit before hurt runs, so false means no damage was
        // dealt.
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(attacker, target)).isCanceled()) return false;
        return target.hurt(attacker.damageSources().playerAttack(attacker), damage);
    }

    private static float integrity(Player player, BodyPart part) {
        return player.getData(LimbAttachments.INTEGRITY).ratio(part);
    }

    @Test
    void armHitsLowerItsIntegrityUntilItIsSevered() {
        ServerPlayer[] duel = duel("BodyArm", 3300);
        ServerPlayer target = duel[0], attacker = duel[1];
        assertTrue(melee(attacker, target, 5));
        // The arm absorbs damage against a pool of 15: one hit of 5 leaves 1 − 5/15 ≈ 0.667. The
        // body part stays at 1, and health drops from 20 to 15.
        assertEquals(1 - 5 / 15F, integrity(target, BodyPart.RIGHT_ARM), 1e-5);
        assertEquals(1, integrity(target, BodyPart.BODY));
        assertEquals(15, target.getHealth(), 1e-5);
        // After 10 damage the ratio is 1/3 and the arm is still attached. The third hit brings the
        // total to 15, which severs the arm together with the hand below it.
        melee(attacker, target, 5);
        assertFalse(LimbAttachments.get(target).isMissing(BodyPart.RIGHT_ARM));
        melee(attacker, target, 5);
        assertTrue(LimbAttachments.get(target).isMissing(BodyPart.RIGHT_ARM));
        assertTrue(LimbAttachments.get(target).isMissing(BodyPart.RIGHT_HAND));
        assertEquals(3, target.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6, "one hand left: attack speed -25%");
        // Health sits at 20 − 3 × 5 = 5. Nothing lies on the ray where the arm was, so the fourth
        // hit is cancelled and the health does not change.
        assertFalse(melee(attacker, target, 5), "the ray now passes where the arm was");
        assertEquals(5, target.getHealth(), 1e-5);
    }

    @Test
    void aRayMissingEveryBoxIsCancelledAndOtherDamageSparesTheParts() {
        ServerPlayer[] duel = duel("BodyMiss", 3320);
        ServerPlayer target = duel[0], attacker = duel[1];
        // Yaw 90 turns the attacker toward −x, so its ray runs beside the target rather than
        // through it.
        attacker.setYRot(90);
        assertFalse(melee(attacker, target, 5));
        assertEquals(20, target.getHealth());
        // A generic source is not a player attack, so it lowers health without touching any part's
        // integrity, as the loop below checks for every part.
        target.hurt(target.damageSources().generic(), 5);
        assertEquals(15, target.getHealth());
        for (BodyPart part : BodyPart.values()) assertEquals(1, integrity(target, part), part.key());
    }
}
