package com.norlatix.cyberware;

import com.norlatix.body.OneHanded;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Keeps a hand that has an arm implant deployed from using items, blocks or entities. Each
 * event is cancelled outright with a PASS result.
 */
@EventBusSubscriber(modid = "norlatix")
public final class HardwareHands {

    /**
     * True when the hand resolves to an arm and an arm implant is deployed on that arm.
     */
    public static boolean locked(Player player, InteractionHand hand) {
        // resolve may return null, and a hand that maps to no arm is never locked.
        HumanoidArm arm = OneHanded.resolve(player, hand);
        return arm != null && ArmControls.deployedOn(player, arm);
    }

    /**
     * HIGH priority puts this cancel ahead of any NORMAL-priority listener for the same event. The
     * same holds for the handlers below.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useItem(PlayerInteractEvent.RightClickItem event) {
        if (locked(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
            // A cancelled event returns this result instead of running the interaction. PASS
            // leaves the game free to try the other hand.
            event.setCancellationResult(InteractionResult.PASS);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useOnBlock(PlayerInteractEvent.RightClickBlock event) {
        // Door checks run through untouched.
        if (GorillaCombat.checkingDoor()) return;
        if (locked(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.PASS);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useOnEntity(PlayerInteractEvent.EntityInteract event) {
        if (locked(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.PASS);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useOnEntityPart(PlayerInteractEvent.EntityInteractSpecific event) {
        if (locked(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.PASS);
        }
    }

    /**
     * Item use that starts outside RightClickItem (blocking, drawing a bow) is stopped here for
     * a locked hand. The hand is found by matching the used stack against both hands.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void startUsing(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Compares by identity, not by contents, so the used stack must be the very instance held
        // in that hand. If neither hand holds it, hand is null and the use goes ahead.
        InteractionHand hand = player.getItemInHand(InteractionHand.MAIN_HAND) == event.getItem()
                ? InteractionHand.MAIN_HAND
                : player.getItemInHand(InteractionHand.OFF_HAND) == event.getItem()
                        ? InteractionHand.OFF_HAND : null;
        if (hand != null && locked(player, hand)) event.setCanceled(true);
    }
}
