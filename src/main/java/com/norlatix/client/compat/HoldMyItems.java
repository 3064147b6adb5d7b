/*
 * Draws the local player's first-person hands through a renderOverhaul method that another mod
 * declares on ItemInHandRenderer, when that method exists. The method is looked up once, when the
 * class loads, and kept as a MethodHandle; installed() reports whether it was found. hand()
 * handles each RenderHandEvent: it leaves vanilla drawing alone when the item sits on this same
 * arm. Otherwise it cancels the event and draws either the implant arm or the item on the arm that
 * carries it.
 */
package com.norlatix.client.compat;

import com.norlatix.body.LimbAttachments;
import com.norlatix.body.OneHanded;
import com.norlatix.client.cyberware.FreeHands;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * Routes first-person hand drawing through another mod's renderOverhaul method on
 * ItemInHandRenderer, found by reflection and called through a MethodHandle.
 */
public final class HoldMyItems {

    /**
     * Null when no method matched, and draw must not be called in that case.
     */
    private static final MethodHandle OVERHAUL = overhaul();

    public static boolean installed() {
        return OVERHAUL != null;
    }

    public static void draw(
            ItemInHandRenderer renderer,
            AbstractClientPlayer human,
            float partial,
            float pitch,
            InteractionHand hand,
            float swing,
            ItemStack stack,
            float equip,
            PoseStack pose,
            MultiBufferSource buffers,
            int light) {
        try {
            // invoke adapts the arguments to the handle's type, with the renderer given both as
            // the leading argument and as the next one. Any failure, including a type mismatch, is
            // rethrown as an IllegalStateException.
            OVERHAUL.invoke(
                    renderer, renderer, human, partial, pitch, hand, swing, stack, equip, pose,
                    buffers, light);
        } catch (Throwable failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** Cancels the vanilla hand draw and redraws the arm implant, or the item on the arm that holds it. */
    public static void hand(RenderHandEvent event) {
        if (!installed()) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        InteractionHand hand = event.getHand();
        HumanoidArm side = LimbAttachments.armForHand(player, hand);

        FreeHands.Draw mine = FreeHands.draw(player, hand);
        HumanoidArm carried = OneHanded.resolve(player, hand);
        // For example, if FreeHands chooses ITEM and OneHanded places the item on this same arm,
        // vanilla drawing goes ahead untouched.
        if (mine == FreeHands.Draw.ITEM && carried == side) return;

        event.setCanceled(true);
        // The event stays cancelled even when Iris is in the other pass, so the hand is drawn only
        // in the pass that matches the stack.
        if (IrisHands.otherPass(event.getItemStack())) return;

        ItemInHandRenderer renderer = mc.getEntityRenderDispatcher().getItemInHandRenderer();
        // The renderer must implement FreeHands.ArmView. A result other than ARM or ITEM leaves
        // this hand cancelled and undrawn.
        if (mine == FreeHands.Draw.ARM) {
            ((FreeHands.ArmView) renderer).chrome$renderImplantArm(event, side);
        } else if (mine == FreeHands.Draw.ITEM) {
            // The item is drawn on the arm that carries it: the hand is MAIN_HAND when that arm is
            // the main arm, otherwise OFF_HAND.
            draw(
                    renderer,
                    player,
                    event.getPartialTick(),
                    event.getInterpolatedPitch(),
                    carried == player.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND,
                    event.getSwingProgress(),
                    event.getItemStack(),
                    event.getEquipProgress(),
                    event.getPoseStack(),
                    event.getMultiBufferSource(),
                    event.getPackedLight());
        }
    }

    private static MethodHandle overhaul() {
        // The first declared method whose name ends with renderOverhaul is used, and an access
        // failure is rethrown as an IllegalStateException.
        for (Method method : ItemInHandRenderer.class.getDeclaredMethods()) {
            if (!method.getName().endsWith("renderOverhaul")) continue;
            try {
                method.setAccessible(true);
                return MethodHandles.lookup().unreflect(method);
            } catch (IllegalAccessException failure) {
                throw new IllegalStateException(failure);
            }
        }
        return null; // No such method: the mod is absent.
    }
}
