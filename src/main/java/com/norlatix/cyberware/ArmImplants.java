package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.BodyRestrictions;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbState;
import com.norlatix.extendo.ExtendoGrip;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.monowire.MonowireCombat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The implant slots of both arms, kept in player data.
 */
public final class ArmImplants {

    /**
     * The arm explicitly chosen for the player's next install.
     */
    private static final java.util.Map<Player, HumanoidArm> REQUESTED = new java.util.WeakHashMap<>();

    /**
     * This arm's implant.
     */
    public static ArmImplant get(Player player, HumanoidArm side) {
        return player.getData(side == HumanoidArm.LEFT ? PlayerData.ARM_IMPLANT_LEFT : PlayerData.ARM_IMPLANT);
    }

    public static void set(Player player, HumanoidArm side, ArmImplant implant) {
        // The implant is rebuilt for the slot's side, so its left flag always matches the slot it
        // is stored in. Anything not installed is stored as EMPTY.
        ArmImplant placed = implant.installed() ? new ArmImplant(implant.item(), side) : ArmImplant.EMPTY;
        player.setData(side == HumanoidArm.LEFT ? PlayerData.ARM_IMPLANT_LEFT : PlayerData.ARM_IMPLANT, placed);
    }

    /**
     * The arm fitted with something that answers to the predicate, or null.
     * Right is checked first.
     */
    public static HumanoidArm sideOf(Player player, java.util.function.Predicate<ItemStack> test) {
        // Right is checked first, so when both arms match, the right arm is reported.
        for (HumanoidArm side : new HumanoidArm[] {HumanoidArm.RIGHT, HumanoidArm.LEFT}) {
            if (get(player, side).is(test)) return side;
        }
        return null;
    }

    public static boolean has(Player player, java.util.function.Predicate<ItemStack> test) {
        return sideOf(player, test) != null;
    }

    /**
     * Whether the implant on this arm answers to the predicate.
     */
    public static boolean has(Player player, HumanoidArm side, java.util.function.Predicate<ItemStack> test) {
        return get(player, side).is(test);
    }

    /**
     * What is fitted, for rendering. Empty arms are empty stacks.
     */
    public static List<ItemStack> items(Player player) {
        ArrayList<ItemStack> items = new ArrayList<>();
        // The list is in enum order, left then right, and always has two entries.
        for (HumanoidArm side : HumanoidArm.values()) items.add(get(player, side).item());
        return items;
    }

    /**
     * Whether Gorilla Arms are fitted on either arm.
     */
    public static boolean gorilla(Player player) {
        return has(player, s -> s.is(CyberwareItems.GORILLA_ARMS));
    }

    /**
     * The hand that corresponds to this arm.
     */
    public static InteractionHand hand(Player player, HumanoidArm side) {
        // An arm's hand depends on the main arm. For a left-handed player, the left arm is the
        // main hand.
        return player.getMainArm() == side ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    /**
     * The arm part for this side.
     */
    public static BodyPart part(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
    }

    public static BodyPart handPart(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? BodyPart.LEFT_HAND : BodyPart.RIGHT_HAND;
    }

    /**
     * Whether this arm has something on it that takes the limb's place
     * (Gorilla Arms) while the body is present.
     */
    public static boolean active(Player player, HumanoidArm side) {
        return get(player, side).replacesLimb() && !LimbAttachments.get(player).isMissing(BodyPart.BODY);
    }

    /**
     * The limb state the player actually functions on: arms replaced by an
     * implant count as present, unless the body is missing.
     */
    public static LimbState functionalState(Player player, LimbState state) {
        // Without a body, no implant restores anything, and the state is returned unchanged.
        if (state.isMissing(BodyPart.BODY)) return state;
        for (HumanoidArm side : HumanoidArm.values()) {
            // The result of restore is reassigned, and both arms can be restored in turn.
            if (get(player, side).replacesLimb()) state = state.restore(part(side));
        }
        return state;
    }

    /**
     * Sets the arm the next install goes to; null clears the choice.
     */
    public static void request(Player player, HumanoidArm side) {
        if (side == null) REQUESTED.remove(player);
        else REQUESTED.put(player, side);
    }

    /**
     * The arm an install lands on. An Extendo Grip always takes the right; then
     * an explicitly requested arm wins; otherwise the holding hand's arm if it is
     * empty, else the other arm if that is empty.
     */
    public static HumanoidArm installSide(Player player, ItemStack item) {
        return installSide(player, item, InteractionHand.MAIN_HAND);
    }

    public static HumanoidArm installSide(Player player, ItemStack item, InteractionHand holding) {
        // The Extendo Grip overrides any requested arm, matching canPlace, which refuses it on the
        // left.
        if (ExtendoGrip.is(item)) return HumanoidArm.RIGHT;
        HumanoidArm requested = REQUESTED.get(player);
        if (requested != null) return requested;
        // The off hand belongs to the arm opposite the main arm.
        HumanoidArm holdingArm = holding == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        if (!get(player, holdingArm).installed()) return holdingArm;
        if (!get(player, holdingArm.getOpposite()).installed()) return holdingArm.getOpposite();
        return holdingArm; // Both full: replace the one on the holding side
    }

    /**
     * Whether an implant may go on this arm. An Extendo Grip may not go on the left.
     */
    public static boolean canPlace(ItemStack item, HumanoidArm side) {
        return !ExtendoGrip.is(item) || side != HumanoidArm.LEFT;
    }

    /**
     * Fits the item into its arm. An existing implant is returned to the
     * player rather than deleted.
     */
    public static void place(Player player, HumanoidArm side, ItemStack held) {
        // Everything is retracted first, so nothing from the outgoing implant stays deployed after
        // the swap.
        retractAll(player);
        // The previous implant is read before set overwrites the slot, so it can be handed back.
        ArmImplant previous = get(player, side);
        set(player, side, new ArmImplant(held, side));
        // The slot holds its own single-item copy, so shrinking the held stack leaves the fitted
        // implant unaffected.
        held.shrink(1);
        Installing.returnItem(player, previous.item());
        // Restrictions are recomputed after every change to the arms.
        BodyRestrictions.apply(player);
    }

    /**
     * Retracts whatever is drawn, on either side.
     */
    public static void retractAll(Player player) {
        GorillaCombat.retract(player);
        MonowireCombat.retract(player);
        ProjectileLauncher.retract(player);
        MantisImplant.retract(player);
    }

    /**
     * Takes the implant out of its arm and returns it to the player.
     */
    public static boolean remove(Player player, HumanoidArm side) {
        // A removal is refused whenever an install would be, using the same canOperate rule.
        if (!Installing.canOperate(player)) return false;
        ArmImplant old = get(player, side);
        if (!old.installed()) return false;
        // Deployed implants are retracted before the slot is emptied.
        retractAll(player);
        set(player, side, ArmImplant.EMPTY);
        Installing.returnItem(player, old.item());
        BodyRestrictions.apply(player);
        return true;
    }
}
