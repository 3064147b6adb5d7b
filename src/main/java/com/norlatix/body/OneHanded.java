package com.norlatix.body;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * Decides which arm handles an interaction hand when a hand is missing.
 */
public final class OneHanded {

    /** Arm that handles the given hand, or null if none can. */
    public static HumanoidArm resolve(Player player, InteractionHand hand) {
        Inventory inv = player.getInventory();
        // The selected hotbar stack is the main-hand slot. The first offhand entry is the off-hand
        // slot.
        return resolve(LimbAttachments.functional(player), player.getMainArm(),
                inv.getSelected().isEmpty(), inv.offhand.getFirst().isEmpty(), hand);
    }

    /**
     * Pure version of {@link #resolve(Player, InteractionHand)}.
     *
     * With both hands present the usual arms are used. With one hand left, the off hand only acts
     * when the main slot is empty, and the main hand yields when it is empty but the off hand
     * holds something.
     */
    public static HumanoidArm resolve(LimbState state, HumanoidArm mainArm,
                                      boolean mainEmpty, boolean offEmpty, InteractionHand hand) {
        boolean left = !state.isMissing(BodyPart.LEFT_HAND);
        boolean right = !state.isMissing(BodyPart.RIGHT_HAND);
        // Without hands no arm can act.
        if (!left && !right) return null;
        if (left && right) return hand == InteractionHand.MAIN_HAND ? mainArm : mainArm.getOpposite();
        HumanoidArm sole = left ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        // With one hand left, off-hand use acts only when the main slot is empty.
        if (hand == InteractionHand.OFF_HAND) return mainEmpty ? sole : null;
        // Main-hand use yields when its slot is empty but the off slot holds something, so that
        // item is used by the off-hand path instead.
        return mainEmpty && !offEmpty ? null : sole;
    }

    /** The arm that acts as main arm for the given hand. */
    public static HumanoidArm effectiveMainArm(Player player, InteractionHand hand) {
        HumanoidArm a = resolve(player, hand);
        // With no acting arm, the player's own setting is kept.
        if (a == null) return player.getMainArm();
        // For the off hand the opposite arm counts as main, so the acting arm plays the off-arm
        // role.
        return hand == InteractionHand.MAIN_HAND ? a : a.getOpposite();
    }
}
