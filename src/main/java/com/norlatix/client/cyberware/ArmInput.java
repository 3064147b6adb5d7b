/*
 * Intercepts attack and use presses aimed at an arm that ArmControls reports deployed, cancels
 * vanilla handling, and sends ImplantPackets.Arm actions to the server. click picks the side from
 * the key, hands attack presses to a deployed mantis or monowire pair, starts a per-side Hold for
 * chargeable arms, and otherwise sends ACT at once. tick then follows each active Hold: releasing
 * the key sends ACT or RELEASE, holding past HOLD_TICKS sends CHARGE, and losing the player,
 * opening a screen or losing the chargeable arm drops the hold, with CANCEL if it was charging.
 */
package com.norlatix.client.cyberware;

import com.norlatix.client.mantis.MantisClient;
import com.norlatix.client.monowire.MonowireClient;
import com.norlatix.cyberware.ArmControls;
import com.norlatix.cyberware.GorillaCombat;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.launcher.ProjectileLauncher;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Routes attack and use presses to deployed cyber arms: a tap strikes,
 * holding a chargeable arm charges it.
 */
public final class ArmInput {

    /**
     * Ticks the key must stay down before a press becomes a charge: held counts 1 to 4 stay a tap,
     * and CHARGE is first sent on the fifth tick.
     */
    public static final int HOLD_TICKS = 5;

    /**
     * Press state for one arm: attack records which key started it, holding marks an active press,
     * charging records that CHARGE was sent, held counts ticks, and target is the entity id picked
     * at the press.
     */
    private static final class Hold {
        boolean attack, holding, charging;
        int held, target;
    }
    /**
     * Indexed by HumanoidArm ordinal, one Hold per side.
     */
    private static final Hold[] HOLDS = {new Hold(), new Hold()};

    public static void register() {
        // HIGH priority, and cancelled events are not received, so this sees the press before
        // normal-priority listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, false, ArmInput::click);
        NeoForge.EVENT_BUS.addListener(ArmInput::tick);
    }

    public static void toggle() {
        PacketDistributor.sendToServer(new ImplantPackets.Arm(ImplantPackets.Arm.TOGGLE, 0));
    }

    private static boolean chargeable(Player player, HumanoidArm side) {
        return GorillaCombat.deployed(player, side) || ProjectileLauncher.deployed(player, side);
    }

    private static boolean charged(Player player, HumanoidArm side) {
        return GorillaCombat.state(player).charging(side)
                || ProjectileLauncher.chargeShown(player, side);
    }

    private static void click(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // Ignores presses when there is no player or a screen is open, and ignores keys other than
        // attack and use.
        if (mc.player == null || mc.screen != null || !(event.isAttack() || event.isUseItem())) return;
        // The attack flag chooses the side; a press on an arm with nothing deployed falls through
        // to vanilla untouched.
        HumanoidArm side = ArmControls.armFor(mc.player, event.isAttack());
        if (!ArmControls.deployedOn(mc.player, side)) return;
        // From here on vanilla never handles the press, and no hand swing plays.
        event.setCanceled(true);
        event.setSwingHand(false);

        // a deployed mantis pair takes the attack press client-side
        if (event.isAttack() && MantisClient.pairDeployed(mc.player)) {
            MantisClient.press();
            return;
        }
        // so does a deployed monowire pair
        if (event.isAttack() && MonowireClient.pairDeployed(mc.player)) {
            MonowireClient.press();
            return;
        }
        // Chargeable arms leave the tap-or-charge decision to tick; repeated trigger events during
        // one hold leave the first Hold unchanged.
        if (chargeable(mc.player, side)) {
            Hold hold = HOLDS[side.ordinal()];
            if (!hold.holding) {
                hold.holding = true;
                hold.charging = false;
                hold.held = 0;
                hold.attack = event.isAttack();
                // Captures the crosshair target now, so a quick tap hits what was aimed at when
                // the key went down.
                hold.target = picked(mc);
            }
        } else {
            PacketDistributor.sendToServer(ImplantPackets.Arm.of(ImplantPackets.Arm.ACT, side));
        }
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // While paused, holds freeze: no counters advance and no packets are sent.
        if (mc.isPaused()) return;
        for (HumanoidArm side : HumanoidArm.values()) {
            Hold hold = HOLDS[side.ordinal()];
            if (!hold.holding) continue;
            // An aborted hold sends CANCEL only if CHARGE was already sent and a player exists; a
            // tap still in progress is dropped silently.
            if (mc.player == null || mc.screen != null || !chargeable(mc.player, side)) {
                if (hold.charging && mc.player != null) {
                    send(ImplantPackets.Arm.CANCEL, side);
                }
                hold.charging = hold.holding = false;
                continue;
            }
            KeyMapping key = hold.attack ? mc.options.keyAttack : mc.options.keyUse;
            if (!key.isDown()) {
                // a tap that never charged keeps the target picked at the press
                int target = hold.charging || hold.target == ImplantPackets.Arm.NO_TARGET ? picked(mc) : hold.target;
                PacketDistributor.sendToServer(ImplantPackets.Arm.of(
                        hold.charging ? ImplantPackets.Arm.RELEASE : ImplantPackets.Arm.ACT,
                        side, target));
                hold.charging = hold.holding = false;
                continue;
            }
            // Below HOLD_TICKS the press is still a tap, and once charged reports true no further
            // CHARGE is sent.
            if (++hold.held < HOLD_TICKS || charged(mc.player, side)) continue;
            if (hold.charging && hold.held % 2 != 0) continue;  // resend only every other tick
            // The first send happens at held 5 regardless of parity; after that, resends fall on
            // even counts 6, 8, 10 and so on until charged turns true.
            hold.charging = true;
            send(ImplantPackets.Arm.CHARGE, side);
        }
    }

    private static int picked(Minecraft mc) {
        // Entity id under the crosshair, or NO_TARGET when the hit is not an entity, including
        // when no hit result exists.
        return mc.hitResult instanceof EntityHitResult hit ? hit.getEntity().getId() : ImplantPackets.Arm.NO_TARGET;
    }

    private static void send(int action, HumanoidArm side) {
        PacketDistributor.sendToServer(ImplantPackets.Arm.of(action, side));
    }
}
