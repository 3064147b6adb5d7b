package com.norlatix.client.mantis;

import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.mantis.MantisPackets;
import com.norlatix.mantis.MantisState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client wiring for the mantis blades: animation updates and the hold-to-charge attack. */
public final class MantisClient {

    /** Ticks the attack key must be held before a charge begins. */
    public static final int HOLD_TICKS = 5;

    /**
     * Registers mesh reloading and the animation factories, and ticks on the game event bus.
     */
    public static void register(IEventBus bus) {
        bus.addListener(MantisRenderer::reload);
        MantisAnimation.register();
        NeoForge.EVENT_BUS.addListener(MantisClient::tick);
    }

    /** Both blades deployed. */
    public static boolean pairDeployed(Player player) {
        return MantisImplant.deployed(player, HumanoidArm.RIGHT)
                && MantisImplant.deployed(player, HumanoidArm.LEFT);
    }

    private static boolean holding;
    private static boolean charging;
    private static int held;

    /**
     * A repeat press while already holding is ignored until release.
     */
    public static void press() {
        if (!holding) {
            holding = true;
            charging = false;
            held = 0;
        }
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Paused games do not advance any animation state.
        if (mc.isPaused()) return;

        // Driven for every player in the level, not just the local one.
        for (AbstractClientPlayer p : mc.level.players()) MantisAnimation.update(p);

        if (!holding) return;
        // No player, a screen open or the pair not deployed: drop the press, cancelling any charge.
        if (mc.player == null || mc.screen != null || !pairDeployed(mc.player)) {
            // CANCEL is sent only when a CHARGE request went out.
            if (charging && mc.player != null) send(MantisPackets.CANCEL);
            charging = false;
            holding = false;
            return;
        }
        // While held past the threshold, the charge request repeats every other tick until it takes.
        if (mc.options.keyAttack.isDown()) {
            // The first CHARGE goes out at held = 5. Until the charge takes, it is resent at 6, 8,
            // 10 and so on.
            if (++held >= HOLD_TICKS && (!charging || (!charged(mc.player) && held % 2 == 0))) {
                charging = true;
                send(MantisPackets.CHARGE);
            }
        } else {
            // If the charge never took, the release becomes a cancel plus a plain arm action on
            // the main arm.
            if (charging && charged(mc.player)) {
                send(MantisPackets.RELEASE);
            } else {
                if (charging) send(MantisPackets.CANCEL);
                // Otherwise the release counts as a plain primary arm action.
                PacketDistributor.sendToServer(
                        ImplantPackets.Arm.of(ImplantPackets.Arm.ACT, mc.player.getMainArm()));
            }
            charging = false;
            holding = false;
        }
    }

    private static boolean charged(Player player) {
        // Only the right arm's state decides whether the charge took.
        return MantisImplant.state(player, HumanoidArm.RIGHT).action() == MantisState.CHARGE;
    }

    private static void send(int action) {
        PacketDistributor.sendToServer(new MantisPackets.Action(action));
    }
}
