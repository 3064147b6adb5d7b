/*
 * Checks how missing limbs limit a player and how they come back. Each test builds a player with
 * the chosen parts removed from an intact limb state. It then posts the game's own events (attack,
 * left-clicking a block, break speed, right-clicking an item) straight onto the NeoForge bus, or
 * ticks the host so that per-tick handlers can act. The tick-driven rules are leg slowdown,
 * regrowth under Regeneration, and a chrome arm frame that stands in for a lost arm and comes off
 * again when the arm is lost. Each test uses its own name and x coordinate.
 */
package com.norlatix.body;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Installing;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Missing limbs restrict the player, regrow under Regeneration, and a cyber frame stands in for a lost arm. */
class LimbsTest {

    /**
     * Each listed part is folded into the state through remove; with no parts given, the player
     * stays intact. The state is written to the player's attachment before the player is returned.
     */
    private static ServerPlayer player(String name, double x, BodyPart... missing) {
        ServerPlayer player = Booted.HOST.login(name);
        player.moveTo(x, 64, 0, 0, 0);
        LimbState state = LimbState.INTACT;
        for (BodyPart part : missing) state = state.remove(part);
        LimbAttachments.set(player, state);
        return player;
    }

    /**
     * A handler allows an action by leaving the posted event uncancelled, so both helpers return
     * true only when no handler cancelled it.
     */
    private static boolean attacks(Player player, Player target) {
        return !NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled();
    }

    private static boolean breaks(Player player) {
        return !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, player.blockPosition().below(), Direction.UP)).isCanceled();
    }

    /**
     * The break speed event starts from a speed of 1, so the new speed is the multiplier itself:
     * 0.75 with one arm, 0 with no hand.
     */
    private static float breakSpeed(Player player) {
        return NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, 1)).getNewSpeed();
    }

    @Test
    void withoutTheRightArmTheLeftTakesOverSlowerAndWithoutHandsNothingIsHitOrMined() {
        ServerPlayer player = player("LimbsOneArm", 3400, BodyPart.RIGHT_ARM);
        ServerPlayer other = player("LimbsOneArmTarget", 3400);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.GOLD_NUGGET));
        assertNull(OneHanded.resolve(player, InteractionHand.MAIN_HAND), "an empty main hand yields to the held off hand");
        // With an empty main hand and no right arm, a main-hand use is cancelled and the held off
        // hand acts instead.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)).isCanceled());
        assertTrue(attacks(player, other) && breaks(player));
        // Attack speed is 3 with one arm, against 4 once two hands work again (see the frame test
        // below).
        assertEquals(3, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        assertEquals(0.75F, breakSpeed(player), 1e-6);
        // Removing the left arm as well leaves no hand, and every check below flips.
        LimbAttachments.set(player, LimbAttachments.get(player).remove(BodyPart.LEFT_ARM));
        assertFalse(attacks(player, other), "no hand: no attack");
        assertFalse(breaks(player), "no hand: no block breaking");
        assertEquals(0, breakSpeed(player));
    }

    @Test
    void aMissingLegSlowsThePlayerOnItsTick() {
        ServerPlayer player = player("LimbsLeg", 3410);
        // Base values are read before the leg goes, so the multipliers can be checked against
        // them.
        double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED), jump = player.getAttributeValue(Attributes.JUMP_STRENGTH);
        player.setData(LimbAttachments.LIMBS, LimbState.INTACT.remove(BodyPart.LEFT_LEG));
        // The slowdown only appears after ticks: movement speed × 0.55 and jump strength × 0.4.
        Booted.HOST.tick(10);
        assertEquals(speed * 0.55, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(jump * 0.4, player.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
    }

    @Test
    void aMissingArmRegrowsUnderRegeneration() {
        ServerPlayer player = player("LimbsRegrow", 3420, BodyPart.RIGHT_ARM);
        // Twenty ticks without the effect prove that regrowth does not start by itself.
        Booted.HOST.tick(20);
        assertTrue(LimbAttachments.get(player).isMissing(BodyPart.RIGHT_ARM), "nothing regrows without Regeneration");
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 600, 0));
        // After 100 ticks under Regeneration the arm is marked as growing but is still missing.
        // After 110 more ticks (210 in all) the arm and hand are back and the arm's integrity is
        // full.
        Booted.HOST.tick(100);
        assertEquals(BodyPart.RIGHT_ARM, LimbRegrowth.get(player).growing());
        assertTrue(LimbAttachments.get(player).isMissing(BodyPart.RIGHT_ARM));
        Booted.HOST.tick(110);
        assertFalse(LimbAttachments.get(player).isMissing(BodyPart.RIGHT_ARM));
        assertFalse(LimbAttachments.get(player).isMissing(BodyPart.RIGHT_HAND));
        assertEquals(1, player.getData(LimbAttachments.INTEGRITY).ratio(BodyPart.RIGHT_ARM));
    }

    @Test
    void aChromeArmFrameReplacesALostArmUntilTheArmIsLostAgain() {
        ServerPlayer player = player("LimbsFrame", 3430, BodyPart.RIGHT_ARM);
        double damage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Installing the frame on a missing right arm makes the arm count as present and chrome.
        assertTrue(Installing.installStack(player, CyberwareItems.CYBER_ARM.toStack()));
        assertFalse(LimbAttachments.get(player).isMissing(BodyPart.RIGHT_ARM));
        assertTrue(CyberLimbs.chrome(player, BodyPart.RIGHT_ARM));
        assertEquals(4, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6, "two hands again");
        Booted.HOST.tick(5);
        // The +2 attack damage appears only after ticks, not at the moment of installation.
        assertEquals(damage + 2, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        // Losing the arm again makes the next ticks remove the frame, restore the base damage and
        // put the frame item back into the inventory.
        LimbAttachments.set(player, LimbAttachments.get(player).remove(BodyPart.RIGHT_ARM));
        Booted.HOST.tick(10);
        assertFalse(CyberLimbs.has(player, BodyPart.RIGHT_ARM), "the frame comes off a lost arm");
        assertEquals(damage, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(CyberwareItems.CYBER_ARM)), "and goes back to the player");
    }
}
