/*
 * Answers per-arm monowire questions by passing a monowire-item predicate to ArmImplants and
 * ArmHardware, and keeps each arm's MonowireState in its own player data attachment. The installed
 * checks look at implants, while hasHardware asks ArmHardware whether the item is fitted. The
 * single-argument state overload reads the arm returned by side.
 */
package com.norlatix.monowire;

import com.norlatix.cyberware.ArmHardware;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.PlayerData;

import net.minecraft.world.entity.player.Player;

/**
 * The monowire data layer: per-arm installation, deploy state, and hardware
 * fitting. The swung physics live in {@link MonowirePhysics}; the slash
 * attack runs in {@link MonowireCombat}.
 */
public final class MonowireImplant {

    public static boolean installed(Player player) {
        return ArmImplants.has(player, stack -> stack.is(CyberwareItems.MONOWIRE));
    }

    public static boolean installed(Player player, net.minecraft.world.entity.HumanoidArm side) {
        return ArmImplants.has(player, side, stack -> stack.is(CyberwareItems.MONOWIRE));
    }

    /** The arm carrying the monowire, or the main arm if none does. */
    public static net.minecraft.world.entity.HumanoidArm side(Player player) {
        net.minecraft.world.entity.HumanoidArm side = ArmImplants.sideOf(player,
                stack -> stack.is(CyberwareItems.MONOWIRE));
        // When neither arm carries a wire, the main arm is used, so state(player) always has an
        // arm to read.
        return side != null ? side : player.getMainArm();
    }

    /**
     * True when either arm has fitted hardware, whether or not its wire is deployed.
     */
    public static boolean active(Player player) {
        return hasHardware(player, net.minecraft.world.entity.HumanoidArm.RIGHT)
                || hasHardware(player, net.minecraft.world.entity.HumanoidArm.LEFT);
    }

    public static boolean hasHardware(Player player, net.minecraft.world.entity.HumanoidArm side) {
        return ArmHardware.fitted(player, side, CyberwareItems.MONOWIRE);
    }

    public static java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<MonowireState>>
            stateKey(net.minecraft.world.entity.HumanoidArm side) {
        // Any arm other than LEFT reads the unsuffixed attachment, so each arm's deploy, stroke
        // and action state stay independent.
        return side == net.minecraft.world.entity.HumanoidArm.LEFT
                ? PlayerData.MONOWIRE_STATE_LEFT : PlayerData.MONOWIRE_STATE;
    }

    public static MonowireState state(Player player, net.minecraft.world.entity.HumanoidArm side) {
        return player.getData(stateKey(side));
    }

    public static MonowireState state(Player player) {
        return state(player, side(player));
    }

    /**
     * A stored deployed flag counts only while the hardware is still fitted, so this turns false
     * once the implant is gone, even before the flag is cleared.
     */
    public static boolean deployed(Player player, net.minecraft.world.entity.HumanoidArm side) {
        return hasHardware(player, side) && state(player, side).deployed();
    }

    public static boolean deployed(Player player) {
        return deployed(player, net.minecraft.world.entity.HumanoidArm.RIGHT)
                || deployed(player, net.minecraft.world.entity.HumanoidArm.LEFT);
    }

    public static boolean installHeld(Player player) {
        return ArmHardware.installHeld(player, stack -> stack.is(CyberwareItems.MONOWIRE), true);
    }
}
