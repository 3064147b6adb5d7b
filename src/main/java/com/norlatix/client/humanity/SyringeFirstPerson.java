/*
 * Replaces the vanilla first-person hand rendering while the local player is injecting itself and
 * holds a syringe in either hand. The hand-render event fires once per hand: both are cancelled,
 * and only the syringe hand's event draws, raising the syringe toward the body along eased curves
 * driven by SyringeAnimation's tick count. When the item-in-hand renderer supports it, the
 * opposite arm is drawn too, lifted along the same curve.
 */
package com.norlatix.client.humanity;

import com.norlatix.client.cyberware.FreeHands;
import com.norlatix.humanity.EmptySyringeItem;
import com.norlatix.humanity.ImmunosuppressantItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Draw the self-use syringe in the local first-person hand path. */
public final class SyringeFirstPerson {

    /**
     * HIGHEST priority lets this listener run and cancel before other hand-render listeners.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                SyringeFirstPerson::render);
    }

    private static void render(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || !SyringeAnimation.selfInjecting(player)) return;
        // The main hand is checked first, so with syringes in both hands the main-hand one is
        // used.
        InteractionHand syringeHand = syringe(player.getMainHandItem())
                ? InteractionHand.MAIN_HAND
                : syringe(player.getOffhandItem()) ? InteractionHand.OFF_HAND : null;
        if (syringeHand == null) return;
        /* Cancel vanilla rendering for both hands; only the syringe hand is drawn here. */
        event.setCanceled(true);
        if (event.getHand() != syringeHand) return;
        HumanoidArm arm = syringeHand == InteractionHand.MAIN_HAND
                ? player.getMainArm() : player.getMainArm().getOpposite();
        float side = arm == HumanoidArm.RIGHT ? 1f : -1f;

        float ticks = SyringeAnimation.ticks(player, event.getPartialTick());
        // rise eases from 0 to 1 over ticks 0 to 20 and back to 0 over ticks 80 to 100; inject
        // eases in over ticks 25 to 35 and out over ticks 80 to 88. At tick 10, smooth(0.5) is
        // 0.5, so rise is 0.5; at tick 30, rise is 1 and inject is 0.5.
        float rise = smooth(ticks / 20f) * (1f - smooth((ticks - 80f) / 20f));
        float inject = smooth((ticks - 25f) / 10f) * (1f - smooth((ticks - 80f) / 8f));
        PoseStack poseStack = event.getPoseStack();

        if (mc.getEntityRenderDispatcher().getRenderer(player) != null
                && mc.gameRenderer.itemInHandRenderer instanceof FreeHands.ArmView implant) {
            poseStack.pushPose();
            poseStack.translate(side * 0.26f * rise, 0.22f * rise, 0f);
            // A synthetic event for the other hand carries zero swing and 1 - rise as equip
            // progress, so the implant arm follows the rise curve; the push/pop keeps its
            // translation off the syringe.
            RenderHandEvent helper = new RenderHandEvent(
                    syringeHand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                    poseStack, event.getMultiBufferSource(), event.getPackedLight(),
                    event.getPartialTick(), event.getInterpolatedPitch(), 0f,
                    1f - rise, ItemStack.EMPTY);
            implant.chrome$renderImplantArm(helper, arm.getOpposite());
            poseStack.popPose();
        }

        poseStack.pushPose();
        // side mirrors the X offset and the roll for a left arm; at full rise with no inject, the
        // syringe sits at x 0.06, y 0, z -0.9, rolled 120 degrees and scaled to 0.75.
        poseStack.translate(side * (0.56f - 0.50f * rise - 0.06f * inject),
                -0.52f + 0.52f * rise - 0.05f * inject, -0.72f - 0.18f * rise);
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * 120f * rise));
        poseStack.scale(1f - 0.25f * rise, 1f - 0.25f * rise, 1f - 0.25f * rise);
        ItemStack syringe = syringeHand == InteractionHand.MAIN_HAND
                ? player.getMainHandItem() : player.getOffhandItem();
        mc.gameRenderer.itemInHandRenderer.renderItem(player, syringe,
                arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                arm == HumanoidArm.LEFT, poseStack, event.getMultiBufferSource(), event.getPackedLight());
        poseStack.popPose();
    }

    private static boolean syringe(ItemStack stack) {
        return stack.getItem() instanceof ImmunosuppressantItem
                || stack.getItem() instanceof EmptySyringeItem;
    }

    /**
     * Clamped smoothstep 3x^2 - 2x^3: inputs at or below 0 give 0, inputs at or above 1 give 1,
     * and 0.5 gives 0.5.
     */
    private static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }
}
