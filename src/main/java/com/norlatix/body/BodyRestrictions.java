/*
 * Turns limb loss into per-player restrictions. Each player tick re-checks geometry and refreshes
 * dimensions when it changes, freezes horizontal motion without a torso, and on the server every
 * 10 ticks applies attribute penalties from BodyFunctions. High-priority listeners cancel attacks,
 * block breaking and hand interactions the remaining limbs cannot perform, and break speed is
 * scaled by the mining factor.
 */
package com.norlatix.body;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Attribute, movement and interaction restrictions caused by missing limbs. */
@EventBusSubscriber(modid = "norlatix")
public final class BodyRestrictions {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("norlatix", path);
    }

    private static final ResourceLocation SPEED = id("limb_movement_speed");
    private static final ResourceLocation JUMP = id("limb_jump_strength");
    private static final ResourceLocation ATTACK = id("limb_attack_speed");

    /** Last geometry key per player; a change forces refreshDimensions. */
    private static final Map<Player, Long> LAST_DIMENSIONS =
            Collections.synchronizedMap(new WeakHashMap<>());

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Key: drop bits, missing mask, passenger flag and pose.
        long key = (Integer.toUnsignedLong(Float.floatToIntBits(BodyGeometry.drop(player))) << 32)
                | LimbAttachments.functional(player).missingMask()
                | (player.isPassenger() ? (1L << 16) : 0L)
                | ((long)player.getPose().ordinal() << 17);
        // The previous value is null on a player's first tick, which forces a refresh; the Long is
        // unboxed against key, so values are compared, not identities.
        Long previous = LAST_DIMENSIONS.put(player, key);
        // Also refresh when the current eye height no longer matches the computed dimensions.
        if (previous == null || previous != key || Math.abs(player.getEyeHeight() - player.getDimensions(player.getPose()).eyeHeight()) > 1e-4f) player.refreshDimensions();
        // Without a body the player cannot move on its own.
        if (LimbAttachments.get(player).isMissing(BodyPart.BODY)) {
            // Any pose or passenger state still goes through the refresh above before motion is
            // cleared.
            Vec3 move = player.getDeltaMovement();
            player.setDeltaMovement(0, Math.min(0, move.y), 0); // keep only downward velocity
            player.setSprinting(false);
            if (player.isUsingItem()) player.stopUsingItem();
        }
        // Geometry runs on both sides, but attribute modifiers are set only on the server and only
        // every 10 ticks.
        if (!player.level().isClientSide() && player.tickCount % 10 == 0) apply(player);
    }

    /** Applies the limb penalties to the player's attributes and actions. */
    public static void apply(Player player) {
        var p = BodyFunctions.penalties(LimbAttachments.functional(player));
        penalty(player.getAttribute(Attributes.MOVEMENT_SPEED), SPEED, p.speed());
        penalty(player.getAttribute(Attributes.JUMP_STRENGTH), JUMP, p.jump());
        penalty(player.getAttribute(Attributes.ATTACK_SPEED), ATTACK, p.attackSpeed());
        // A use in progress is stopped once OneHanded.resolve yields null for the hand holding it,
        // e.g. after that hand is lost mid-use.
        if (player.isUsingItem() && OneHanded.resolve(player, player.getUsedItemHand()) == null) {
            player.stopUsingItem();
        }
        // Both legs or the torso missing give a jump penalty of 1.0, so sprinting is also stopped.
        if (!BodyFunctions.canJump(LimbAttachments.functional(player))) {
            player.setSprinting(false);
        }
    }

    /** Sets one fixed-id negative multiplier; an unchanged amount is left in place. */
    private static void penalty(AttributeInstance attr, ResourceLocation id, double amount) {
        // An attribute the player lacks is skipped.
        if (attr == null) return;
        AttributeModifier modifier = attr.getModifier(id);
        // Skipping an equal modifier avoids removing and re-adding it on every call.
        if (modifier != null && modifier.amount() == -amount) return;
        attr.removeModifier(id);
        // ADD_MULTIPLIED_TOTAL scales the final value by 1 - amount: a 0.45 speed penalty leaves
        // 55% speed; an amount of 0 leaves no modifier at all.
        if (amount > 0) attr.addTransientModifier(new AttributeModifier(id, -amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * HIGHEST runs before BodyDamage.aim at HIGH, which returns on canceled events, so a handless
     * attack never records an aimed hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) {
        if (BodyFunctions.usableHands(LimbAttachments.functional(event.getEntity())) == 0) event.setCanceled(true);
    }

    /**
     * Without hands, left-clicking a block is canceled outright rather than slowed.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void breakBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (BodyFunctions.usableHands(LimbAttachments.functional(event.getEntity())) == 0) event.setCanceled(true);
    }

    /** Cancels interactions the used hand cannot perform. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightBlock(PlayerInteractEvent.RightClickBlock event) {
        // The right-click and entity-interaction handlers all use the same per-hand check, so one
        // unusable hand is blocked while the other still works.
        if (OneHanded.resolve(event.getEntity(), event.getHand()) == null) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightItem(PlayerInteractEvent.RightClickItem event) {
        if (OneHanded.resolve(event.getEntity(), event.getHand()) == null) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (OneHanded.resolve(event.getEntity(), event.getHand()) == null) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (OneHanded.resolve(event.getEntity(), event.getHand()) == null) event.setCanceled(true);
    }

    /**
     * Multiplies whatever speed earlier listeners set: one usable hand gives 0.75 of it, no hands
     * or no torso give 0.
     */
    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        event.setNewSpeed(event.getNewSpeed()
                * (float) BodyFunctions.penalties(LimbAttachments.functional(event.getEntity())).mining());
    }
}
