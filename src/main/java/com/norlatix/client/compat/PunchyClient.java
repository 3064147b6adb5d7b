package com.norlatix.client.compat;

import com.norlatix.body.BodyFunctions;
import com.norlatix.body.LimbAttachments;
import com.norlatix.client.cyberware.ArmFirstPerson;
import com.norlatix.client.extendo.ExtendoClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import punchy.api.PunchyApi;
import punchy.client.render.CameraAnimationState;

/**
 * Punchy bridge: turns Punchy off, hands rendering back to Minecraft, or leaves items to Minecraft
 * when the player's arms call for it.
 */
public final class PunchyClient {

    public static void register() {
        // Each hook answers false when there is no local player.
        PunchyApi.disable("norlatix", () -> {
            return player() instanceof LocalPlayer local && disabled(local);
        });
        PunchyApi.useMinecraftHands("norlatix", () -> {
            return player() instanceof LocalPlayer local && CompatHands.changedArms(local);
        });
        PunchyApi.leaveItemsToMinecraft("norlatix", item -> {
            return player() instanceof LocalPlayer local && extendoHand(local, item);
        });

        // Clears Punchy's camera animation on every frame it is disabled.
        NeoForge.EVENT_BUS.addListener(PunchyClient::frame);
    }

    private static void frame(RenderFrameEvent.Pre event) {
        // Cleared every frame while disabled, so Punchy's camera animation state is not kept.
        if (player() instanceof LocalPlayer player && disabled(player)) CameraAnimationState.clear();
    }

    private static LocalPlayer player() {
        return Minecraft.getInstance().player;
    }

    /** Punchy stays off while arm hardware draws the view, fewer than two hands work, or an extendo grips. */
    private static boolean disabled(LocalPlayer player) {
        return ArmFirstPerson.hardwareRendering(player)
                || BodyFunctions.usableHands(LimbAttachments.functional(player)) < 2
                || ExtendoClient.gripping(player);
    }

    /** Whether the item is held in a hand vanilla draws and an extendo owns. */
    private static boolean extendoHand(LocalPlayer player, Object item) {
        float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        ItemInHandRenderer.HandRenderSelection selection = ItemInHandRenderer.evaluateWhichHandsToRender(player);

        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            // Vanilla draws this hand when it renders both hands or only this one.
            boolean vanilla = selection == ItemInHandRenderer.HandRenderSelection.RENDER_BOTH_HANDS
                    || selection == ItemInHandRenderer.HandRenderSelection.onlyForHand(hand);

            // Matched by identity against the stack Punchy asks about, not by equality.
            if (held == item && vanilla && ExtendoClient.ownsHand(player, hand, held, partialTick)) return true;
        }
        return false;
    }
}
