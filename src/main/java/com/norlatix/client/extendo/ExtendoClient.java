package com.norlatix.client.extendo;

import com.norlatix.body.LimbAttachments;
import com.norlatix.extendo.ExtendoGrip;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The Extendo Grip's motion, worked out on each client since no packet carries it: while the
 * grip gives its reach and its wearer swings or uses an item, the forearm opens and then the
 * scissor extends; a moment after the reaching stops it retracts and closes. In first person
 * the open grip takes the right-arm hand: the arm is drawn straight ahead with the held item
 * at the end of the scissor.
 */
public final class ExtendoClient {

    /** Per tick: the forearm opens fully in four ticks, the scissor extends in five. */
    private static final float OPEN_STEP = 0.25f, EXTEND_STEP = 0.2f;
    /** Ticks the grip stays out after the last reach. */
    private static final int HOLD = 10;

    private static final class State {
        float open, openBefore, extension, extensionBefore;
        int hold;

        /** Opens, then extends, while held out; retracts, then closes, after. */
        void tick(boolean reaching) {
            openBefore = open;
            extensionBefore = extension;
            hold = reaching ? HOLD : Math.max(0, hold - 1);
            if (hold > 0) {
                if (open < 1) open = Math.min(1, open + OPEN_STEP);
                else extension = Math.min(1, extension + EXTEND_STEP);
            } else if (extension > 0) {
                extension = Math.max(0, extension - EXTEND_STEP);
            } else {
                open = Math.max(0, open - OPEN_STEP);
            }
        }

        boolean resting() {
            return hold == 0 && open == 0 && openBefore == 0;
        }
    }

    private static final Map<Integer, State> STATES = new HashMap<>();
    private static boolean straight;

    public static void register(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener(ExtendoClient::tick);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, ExtendoClient::hand);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> STATES.clear());
    }

    /** The grip's pose on this arm now; at rest on the left arm, where it never works. */
    public static ExtendoRenderer.Pose pose(Player player, HumanoidArm arm) {
        return pose(player, arm, Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
    }

    private static ExtendoRenderer.Pose pose(Player player, HumanoidArm arm, float partialTick) {
        State state = arm == HumanoidArm.RIGHT ? STATES.get(player.getId()) : null;
        return state == null ? ExtendoRenderer.Pose.REST
                : new ExtendoRenderer.Pose(Mth.lerp(partialTick, state.openBefore, state.open),
                Mth.lerp(partialTick, state.extensionBefore, state.extension));
    }

    /** The pose a Deploy preview shows this long after it fired: the same opening, then extending. */
    public static ExtendoRenderer.Pose preview(float seconds) {
        float ticks = seconds * 20;
        return new ExtendoRenderer.Pose(Mth.clamp(ticks * OPEN_STEP, 0, 1),
                Mth.clamp((ticks - 1 / OPEN_STEP) * EXTEND_STEP, 0, 1));
    }

    /** True while this class draws a first-person arm straight. */
    public static boolean straightArm() {
        return straight;
    }

    public static boolean opened(Player player, HumanoidArm arm) {
        return pose(player, arm).open() > 0;
    }

    /** Whether the player's grip is out, holding what the right-arm hand holds. */
    public static boolean gripping(Player player) {
        return opened(player, HumanoidArm.RIGHT);
    }

    /** Whether the open grip, not vanilla, draws this first-person hand and the item in it. */
    public static boolean ownsHand(Player player, InteractionHand hand, ItemStack item, float partialTick) {
        return LimbAttachments.armForHand(player, hand) == HumanoidArm.RIGHT
                && pose(player, HumanoidArm.RIGHT, partialTick).open() > 0;
    }

    private static boolean reaching(Player player) {
        return ExtendoGrip.reach(player) > 0 && (player.swinging || player.isUsingItem());
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            STATES.clear();
            return;
        }
        if (mc.isPaused()) return;
        Set<Integer> present = new HashSet<>();
        for (Player player : mc.level.players()) {
            present.add(player.getId());
            boolean reaching = reaching(player);
            if (reaching || STATES.containsKey(player.getId()))
                STATES.computeIfAbsent(player.getId(), id -> new State()).tick(reaching);
        }
        STATES.entrySet().removeIf(entry -> !present.contains(entry.getKey()) || entry.getValue().resting());
    }

    /** Draws the right arm straight ahead, the grip on it, and the held item past its end. */
    private static void hand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || !ownsHand(player, event.getHand(), event.getItemStack(), event.getPartialTick())
                || !(mc.getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer)) {
            return;
        }
        event.setCanceled(true);
        ExtendoRenderer.Pose pose = pose(player, HumanoidArm.RIGHT, event.getPartialTick());
        PoseStack stack = event.getPoseStack();
        stack.pushPose();
        try {
            // The shoulder low at the right of the view, the arm pointing into it.
            stack.translate(0.4f, -0.6f, -0.3f);
            stack.mulPose(Axis.XP.rotationDegrees(-90));
            straight = true;
            try {
                renderer.renderRightHand(stack, event.getMultiBufferSource(), event.getPackedLight(), player);
            } finally {
                straight = false;
            }
            if (!event.getItemStack().isEmpty()) {
                // The hand's end, pushed out by the scissor, facing the view again.
                stack.translate(-1 / 16f, (10 + ExtendoRenderer.shift(pose.extension())) / 16f, 0);
                stack.mulPose(Axis.XP.rotationDegrees(90));
                mc.gameRenderer.itemInHandRenderer.renderItem(player, event.getItemStack(),
                        ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false, stack,
                        event.getMultiBufferSource(), event.getPackedLight());
            }
        } finally {
            stack.popPose();
        }
    }
}
