/*
 * Handles the client side of syringe injections: packets reaching receive start the animation,
 * record an actor-to-target link, drop a link, or show an immunosuppressant notice. Tick listeners
 * count each link down and, while it lasts, pin the local player in place facing the other party.
 * While the animation is active, they also hold the hotbar slot and drain hotbar and offhand key
 * presses. Input listeners consult interactionLocked and itemLocked to zero movement and cancel
 * attack, use and scrolling. register installs the packet receiver and every listener, so nothing
 * here reacts until it has run.
 */
package com.norlatix.client.humanity;

import com.norlatix.client.hud.HudElement;
import com.norlatix.client.hud.HudLayout;
import com.norlatix.humanity.HumanityPackets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client response to synchronized injections. */
public final class SyringeClient {

    /**
     * Active links keyed by actor entity id, so a new start from the same actor replaces its old
     * link; entries leave on a stop packet, when their countdown ends, or when the level or player
     * is gone.
     */
    private static final Map<Integer, Link> LINKS = new HashMap<>();

    /**
     * The coordinates are the pinned horizontal positions for each side; remaining is a
     * one-element array so tickLinks can decrement the count in place, since record fields cannot
     * be reassigned.
     */
    private record Link(int target, double actorX, double actorZ,
                        double targetX, double targetZ, int[] remaining) {}

    /** Keep the hotbar selection used when the animation started. */
    private static int lockedHotbarSlot = -1;

    public static void register() {
        HumanityPackets.syringeReceiver = SyringeClient::receive;
        SyringeAnimation.register();
        SyringeFirstPerson.register();

        // Queued presses are drained at the start of the tick, before the rest of the tick reads
        // them; pinning and the slot lock run at the end so they override whatever the tick
        // changed.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Pre event) -> consumeLockedKeys());
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            tickLinks();
            tickItemLock();
        });

        /* Freeze every input channel while the local player is part of a syringe link. */
        NeoForge.EVENT_BUS.addListener((MovementInputUpdateEvent event) -> {
            if (!interactionLocked()) return;
            Input input = event.getInput();
            input.forwardImpulse = 0f;
            input.leftImpulse = 0f;
            input.shiftKeyDown = false;
            input.jumping = false;
            input.right = false;
            input.left = false;
            input.down = false;
            input.up = false;
        });

        /* Cancel attack and use while the syringe animation runs. */
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                (InputEvent.InteractionKeyMappingTriggered event) -> {
            // HIGHEST priority sets the cancel before other listeners run, and setSwingHand(false)
            // also stops the arm swing for the blocked press.
            if (itemLocked() && (event.isAttack() || event.isUseItem())) {
                event.setCanceled(true);
                event.setSwingHand(false);
            }
        });
        /* Block hotbar scrolling during the animation. */
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                (InputEvent.MouseScrollingEvent event) -> {
            if (itemLocked()) event.setCanceled(true);
        });

        /* Immunosuppressant notice overlay, hidden with F1. */
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> renderNotice(event.getGuiGraphics()));
    }

    /**
     * Every packet is ignored while no level is loaded. A start is acted on only when the actor id
     * resolves to a loaded player; a link is recorded only for an injection on another entity that
     * is also loaded, but the animation plays either way.
     */
    private static void receive(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        if (payload instanceof HumanityPackets.SyringeStart started
                && mc.level.getEntity(started.actor()) instanceof AbstractClientPlayer actor) {
            if (started.other() && mc.level.getEntity(started.target()) != null) {
                // Accelerated injections start at 53, others at 105; tickLinks decrements before
                // testing, so 105 pins the players on 104 ticks and drops the link on the 105th.
                LINKS.put(started.actor(), new Link(started.target(), started.actorX(), started.actorZ(),
                        started.targetX(), started.targetZ(), new int[] { started.accelerated() ? 53 : 105 }));
            }
            SyringeAnimation.play(actor, started.other(), started.accelerated());
        } else if (payload instanceof HumanityPackets.SyringeStop stopped) {
            LINKS.remove(stopped.actor());
        } else if (payload instanceof HumanityPackets.Notice status) {
            boolean expired = status.kind() == HumanityPackets.Notice.EXPIRED;
            // The amount is clamped at zero and formatted with one decimal under Locale.ROOT, so
            // 2.34 shows as 2.3 with a dot separator in any locale, and -1 shows as 0.0.
            notice = expired ? Component.translatable("hud.norlatix.immunosuppressant.expired")
                    : Component.translatable("hud.norlatix.immunosuppressant.applied",
                    String.format(Locale.ROOT, "%.1f", Math.max(0.0, status.amount())));
            /* Expiry stays on screen longer than the applied notice. */
            noticeUntil = Util.getMillis() + (expired ? 10_000L : 5_000L);
        }
    }

    private static void tickLinks() {
        Minecraft mc = Minecraft.getInstance();
        // Clearing here stops stale links from carrying into the next world once the level or
        // player is gone.
        if (mc.level == null || mc.player == null) {
            LINKS.clear();
            return;
        }
        // The explicit iterator lets expired entries be removed inside the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Integer, Link>> links = LINKS.entrySet().iterator();
        while (links.hasNext()) {
            Map.Entry<Integer, Link> entry = links.next();
            Link link = entry.getValue();
            if (--link.remaining[0] <= 0) {
                links.remove();
                continue;
            }
            int self = mc.player.getId();
            // As actor, the local player is pinned to the actor coordinates; as target, to the
            // target coordinates; either way it faces the other side. Links involving neither are
            // only counted down.
            if (self == entry.getKey()) {
                lock(mc.player, mc.level.getEntity(link.target), link.actorX, link.actorZ);
            } else if (self == link.target) {
                lock(mc.player, mc.level.getEntity(entry.getKey()), link.targetX, link.targetZ);
            }
        }
    }

    /** Pins position and velocity, and turns the player to face the counterpart if present. */
    private static void lock(AbstractClientPlayer player, Entity counterpart,
                             double x, double z) {
        // Y is kept and vertical velocity is capped at zero, so the player can still fall but
        // cannot rise or drift sideways.
        player.setPos(x, player.getY(), z);
        player.setDeltaMovement(0d, Math.min(0d, player.getDeltaMovement().y), 0d);
        if (counterpart == null) return;
        Vec3 eye = player.getEyePosition();
        Vec3 delta = counterpart.getBoundingBox().getCenter().subtract(eye);
        // atan2 gives the angle from +X in the XZ plane, and subtracting 90 converts it to
        // Minecraft yaw, where 0 faces +Z: a delta of (0, 0, 1) gives 90 - 90 = 0. Pitch is
        // negated because positive pitch looks down.
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90f;
        float pitch = (float) -(Mth.atan2(delta.y, Mth.sqrt((float) (delta.x * delta.x
                + delta.z * delta.z))) * Mth.RAD_TO_DEG);
        // The previous-tick rotations are set too, so frame interpolation does not blend from the
        // old facing into the new one.
        player.setYRot(yaw); player.yRotO = yaw;
        player.setXRot(pitch); player.xRotO = pitch;
        player.setYHeadRot(yaw); player.yHeadRotO = yaw;
        player.yBodyRot = yaw; player.yBodyRotO = yaw;
    }

    /** True for the actor and patient of a scheduled synchronized injection. */
    public static boolean interactionLocked() {
        // The player counts as locked when its id is an actor key or the target of any link; with
        // no player, the result is false.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        int self = mc.player.getId();
        if (LINKS.containsKey(self)) return true;
        for (Link link : LINKS.values()) if (link.target == self) return true;
        return false;
    }

    /* --- Hotbar lock while the syringe animation runs --- */
    static boolean itemLocked() {
        // This follows the animation itself rather than the link countdown, so it also covers
        // injections that recorded no link.
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && SyringeAnimation.active(player);
    }

    private static void tickItemLock() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !itemLocked()) {
            lockedHotbarSlot = -1;
            return;
        }
        // -1 means no slot is captured. The first locked tick records the current selection and
        // later ticks restore it, and any unlocked tick resets to -1 so the next animation
        // captures afresh.
        if (lockedHotbarSlot < 0) {
            lockedHotbarSlot = mc.player.getInventory().selected;
        }
        /* Restore the slot held when the lock began. */
        mc.player.getInventory().selected = lockedHotbarSlot;
    }

    private static void consumeLockedKeys() {
        if (!itemLocked()) return;
        Options options = Minecraft.getInstance().options;
        /* Drain pending hotbar and offhand-swap presses so they never apply. */
        for (KeyMapping key : options.keyHotbarSlots) {
            // consumeClick returns true once per queued press, so looping until it returns false
            // discards all of them.
            while (key.consumeClick()) { }
        }
        while (options.keySwapOffhand.consumeClick()) { }
    }

    /**
     * Current notice text and its expiry time on the Util.getMillis() clock; null means there is
     * nothing to show.
     */
    private static Component notice;
    private static long noticeUntil;

    private static void renderNotice(GuiGraphics graphics) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || notice == null) return;
        // Clearing the text on expiry makes notice() return null outside preview until a new
        // packet arrives.
        if (Util.getMillis() >= noticeUntil) {
            notice = null;
            return;
        }
        HudLayout.draw(graphics, HudElement.IMMUNOSUPPRESSANT, 0f, false);
    }

    /**
     * Draws the text centered on the current origin and returns its bounds padded by two pixels;
     * preview substitutes the expired message so there is content when no notice is active.
     * Example: width 40 and lineHeight 9 give left -20, top -4 (integer division) and a box from
     * (-22, -6) to (22, 6).
     */
    public static HudElement.Box notice(GuiGraphics graphics, float partialTick, boolean preview) {
        Component message = preview
                ? Component.translatable("hud.norlatix.immunosuppressant.expired")
                : notice;
        if (message == null) return null;
        Font font = Minecraft.getInstance().font;
        int width = font.width(message);
        int left = -width / 2;
        int top = -font.lineHeight / 2;
        // Four black copies, each offset by one pixel, form an outline before the white text is
        // drawn on top.
        for (int[] outline : new int[][] {{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
            graphics.drawString(font, message, left + outline[0], top + outline[1],
                    0xFF000000, false);
        }
        graphics.drawString(font, message, left, top, 0xFFFFFFFF, false);
        return new HudElement.Box(
                left - 2,
                top - 2,
                left + width + 2,
                top + font.lineHeight + 1);
    }

}
