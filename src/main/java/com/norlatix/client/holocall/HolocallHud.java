/*
 * Runs the client side of holographic calls. Server messages arrive through
 * Holocall.clientReceiver and update static call state. A client tick listener advances the
 * animation clocks, the post-answer countdown and a typewriter reveal of the caller's text. A GUI
 * render listener draws a ringing element and an in-call element through HudLayout. While a call
 * rings, a looping Ringtone plays and stops itself once ringing ends or a newer ring replaces it.
 */
package com.norlatix.client.holocall;

import com.norlatix.client.cyberware.PonderUi;
import com.norlatix.client.hud.HudElement;
import com.norlatix.client.hud.HudLayout;
import com.norlatix.holocall.Holocall;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client side of holographic calling: the ringing and in-call HUD
 * elements and the ringtone, driven by the state messages from the server.
 */
public final class HolocallHud {
    private static final ResourceLocation ICON =
            ResourceLocation.fromNamespaceAndPath("norlatix", "textures/gui/holocall.png");

    // Layout and animation measurements shared by both elements.
    private static final int ICON_SIZE = 16;
    /**
     * The icon's width plus a one-pixel gap, used to place the icon's center in from the row's
     * right edge.
     */
    private static final int ICON_SPACE = ICON_SIZE + 1;
    private static final int CAP_HEIGHT = 7;

    private static final int WAVES = 2;
    /**
     * Ticks per wave beat; with three beats per cycle, one full cycle is 15 ticks.
     */
    private static final int WAVE_TICKS = 5;
    private static final float WAVE_RADIUS = 10;
    private static final float WAVE_GAP = 3;
    private static final float WAVE_WIDTH = 1.5f;
    private static final float WAVE_SWEEP = 60;

    private static final float RING_INNER = 14.5f;
    private static final float RING_OUTER = 17;
    private static final float RING_SWEEP = 110;
    /**
     * Degrees the call ring turns per tick, so a full turn takes 40 ticks.
     */
    private static final float RING_SPIN = 9;

    private static final int BORDER = 2;
    private static final int LABEL_GAP = 2;
    private static final int ROW = 16;
    private static final int ROW_MIN_W = 100;
    private static final int PADDING = 3;
    private static final int PORTRAIT = 38;
    private static final int MESSAGE_GAP = 6;
    private static final int MESSAGE_W = 150;
    private static final int MAX_LINES = 4;
    private static final int LINE = 10;

    /**
     * Ticks between the connected message and the call element appearing; meanwhile the ringing
     * row stays on screen.
     */
    private static final int ANSWER_TICKS = 6;
    private static final float CHARS_PER_TICK = 2;

    private static final String SAMPLE_NAME = "Talia";
    private static final String SAMPLE_LINE = "Been a while.";

    // One animation clock per element.
    private static final PonderUi RING_UI = new PonderUi();
    private static final PonderUi CALL_UI = new PonderUi();

    /**
     * Last Holocall.State kind received; ringing() and connected() are derived from it.
     */
    private static int kind;
    private static int ticks;
    /**
     * Counts down from ANSWER_TICKS after a connect; while it is above zero the call element stays
     * hidden.
     */
    private static int answering;
    /**
     * Total UTF-16 chars across the shown lines, the target of the reveal.
     */
    private static int length;
    /**
     * Increases once per new ring, so each Ringtone can tell whether it is still the latest one.
     */
    private static int rings;
    private static boolean outgoing;
    private static Component ringName = Component.empty();
    private static Component callName = Component.empty();
    private static List<String> lines = List.of();
    /**
     * Reveal progress this tick and last tick, interpolated by partial tick when drawing.
     */
    private static float typed;
    private static float typedBefore;

    public static void register() {
        // Routes incoming holocall payloads on the client to receive.
        Holocall.clientReceiver = HolocallHud::receive;

        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> reset());
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Pre event) -> {
            if (Minecraft.getInstance().options.hideGui) return;
            float partialTick = event.getPartialTick()
                    .getGameTimeDeltaPartialTick(true);
            HudLayout.draw(event.getGuiGraphics(), HudElement.CALL_RINGING, partialTick, false);
            HudLayout.draw(event.getGuiGraphics(), HudElement.CALL, partialTick, false);
        });
    }

    private static void receive(CustomPacketPayload message) {
        if (message instanceof Holocall.State state) {
            // Read before kind changes, so a repeated ringing state does not restart the tone or
            // animation.
            boolean wasRinging = ringing();
            kind = state.kind();
            // Any new state cancels a pending answer countdown; only CONNECTED starts it again.
            answering = 0;

            if (ringing()) {
                ringName = state.name();
                outgoing = kind == Holocall.State.OUTGOING;
                // Only the start of a ring restarts the animation and the tone.
                if (!wasRinging) {
                    RING_UI.restart();
                    RING_UI.brighten();
                    // The new tone gets the new ring number, and any older tone sees a mismatch
                    // and stops on its next tick.
                    Minecraft.getInstance().getSoundManager().play(new Ringtone(++rings));
                }
            } else if (kind == Holocall.State.CONNECTED) {
                callName = state.name();
                // Clears any earlier text so a new call starts with nothing shown.
                show(List.of());
                answering = ANSWER_TICKS;
                RING_UI.press("ring");
            }
        } else if (message instanceof Holocall.Line line) {
            // Each line replaces the previous text and restarts the reveal from zero.
            show(wrap(Minecraft.getInstance().font, line.text()));
        }
    }

    private static void tick() {
        ticks++;
        RING_UI.tick();
        CALL_UI.tick();

        // Decrements only while positive, and restarts the call clock on the tick it hits zero,
        // which is the same moment connected() turns true.
        if (answering > 0 && --answering == 0) CALL_UI.restart();

        // Saved before advancing, so rendering can interpolate between the two.
        typedBefore = typed;
        // Capped at length; with 13 chars the count runs 2, 4, … 12, 13 over seven ticks.
        if (connected()) typed = Math.min(length, typed + CHARS_PER_TICK);
    }

    /** Leaving the world ends the call. */
    private static void reset() {
        // NONE makes ringing() false, so a playing Ringtone stops on its next tick.
        kind = Holocall.State.NONE;
        answering = 0;
        show(List.of());
    }

    private static boolean ringing() {
        return kind == Holocall.State.INCOMING || kind == Holocall.State.OUTGOING;
    }

    private static boolean connected() {
        return kind == Holocall.State.CONNECTED && answering == 0;
    }

    private static void show(List<String> text) {
        lines = text;
        // Counts chars, not glyphs, matching the substring indexes used in call().
        length = 0;
        for (String line : lines) {
            length += line.length();
        }
        typedBefore = 0;
        typed = 0;
    }

    /** Wrap to the panel width, measured in the font the text is drawn in. */
    private static List<String> wrap(Font font, Component text) {
        List<String> split = new ArrayList<>();
        for (FormattedText line : font.getSplitter().splitLines(text, MESSAGE_W, Style.EMPTY)) {
            split.add(line.getString());
        }

        // Four lines or fewer are returned as is.
        if (split.size() <= MAX_LINES) return split;

        // Keep what fits and say that there was more.
        List<String> kept = new ArrayList<>(split.subList(0, MAX_LINES));
        // The last kept line gets "..." appended and is passed through PonderUi.fit at the panel
        // width.
        kept.set(MAX_LINES - 1, PonderUi.fit(font, kept.get(MAX_LINES - 1) + "...", MESSAGE_W));
        return kept;
    }

    // === Ringing ==========================================================

    public static HudElement.Box ringing(GuiGraphics g, float partialTick, boolean preview) {
        // Also drawn during the answer countdown, so the row stays visible briefly after a
        // connect; preview always draws.
        if (!preview && !ringing() && answering == 0) return null;

        Font font = Minecraft.getInstance().font;
        String who = preview ? SAMPLE_NAME : ringName.getString();
        // Preview always shows the incoming status.
        MutableComponent status = Component.translatable(preview || !outgoing
                ? "hud.norlatix.call.incoming" : "hud.norlatix.call.outgoing");

        // At least 100 wide. A 30-pixel name gives 3+30+3+34 = 70, so 100 is used; an 80-pixel
        // name gives 120.
        int w = Math.max(ROW_MIN_W, PADDING + font.width(who) + PADDING + (2 * ICON_SIZE + BORDER));
        // Row top sits below the status label line.
        int y = font.lineHeight - 1 + LABEL_GAP + BORDER;
        // The row lies left of the element origin, with its right edge at -BORDER.
        int x = -w - BORDER;
        // Icon center: x + w + 1 - 17 = -2 + 1 - 17 = -18, so the icon spans -26 to -10 at any
        // width.
        int iconX = x + w + 1 - ICON_SPACE;

        RING_UI.frame(partialTick);
        RING_UI.rise(g);

        // Status text is right-aligned to end at x = 1.
        RING_UI.text(g, font, status, 1 - font.width(status), 0, PonderUi.TEXT);
        // The row quiets once the call has been answered.
        Couple<Color> paint = RING_UI.edge("ring", false, answering == 0, true);
        RING_UI.box(g, x, y, w, ROW, paint, PonderUi.BACKGROUND, 0);
        RING_UI.text(g, font, who, x + PADDING,
                y + (ICON_SIZE - font.lineHeight) / 2 + 1, -1);

        g.blit(ICON, iconX - ICON_SIZE / 2, y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        // The waves build up over a three-beat cycle.
        for (int i = 0; i < WAVES; i++) {
            // Beat (ticks / 5) % 3 runs 0, 1, 2, and wave i shows when the beat exceeds i: none,
            // then the inner wave, then both. Since && binds tighter than ||, preview always shows
            // both.
            if (preview || ringing() && (ticks / WAVE_TICKS) % 3 > i) {
                // Radii 10 and 13, each ring 1.5 wide.
                float radius = WAVE_RADIUS + i * WAVE_GAP;
                arcs(g, iconX, y + ICON_SIZE / 2f, radius, radius + WAVE_WIDTH, WAVE_SWEEP, 0,
                        RING_UI.alpha(PonderUi.TEXT));
            }
        }

        g.pose().popPose();
        // The box covers the row plus the status text over its trailing edge.
        int overhang = Math.min(x - BORDER, 1 - font.width(status));
        return new HudElement.Box(overhang, 0, 0, y + ROW + BORDER + 4);
    }

    // === Call =============================================================

    public static HudElement.Box call(GuiGraphics g, float partialTick, boolean preview) {
        // Shown only once connected and the answer countdown has finished.
        if (!preview && !connected()) return null;

        Font font = Minecraft.getInstance().font;
        String who = preview ? SAMPLE_NAME : callName.getString();
        List<String> shown = preview ? List.of(SAMPLE_LINE) : lines;
        // Preview forces the full text; otherwise the reveal is interpolated within the tick.
        float typedNow = preview ? Float.MAX_VALUE : Mth.lerp(partialTick, typedBefore, typed);
        // True while text is still being revealed, which drives the portrait edge.
        boolean speaking = !preview && typedNow < length;

        int top = font.lineHeight + LABEL_GAP;
        // 38 - 4 = 34, the portrait interior.
        int inner = PORTRAIT - 2 * BORDER;
        int x = -inner - BORDER;
        int y = top + BORDER;
        float cx = x + inner / 2f;
        float cy = y + inner / 2f;

        CALL_UI.frame(partialTick);
        CALL_UI.rise(g);

        g.drawString(font, who, -font.width(who), 0, CALL_UI.alpha(-1), true);
        CALL_UI.box(g, x, y, inner, inner,
                CALL_UI.edge("portrait", false, speaking, true), PonderUi.BACKGROUND, 0);

        // Spin angle in degrees, smooth between ticks.
        float spin = (ticks + partialTick) * RING_SPIN;
        arcs(g, cx, cy, RING_INNER, RING_OUTER, RING_SWEEP, spin, CALL_UI.alpha(PonderUi.TEXT));
        // Centered on the ring, one pixel narrower than its advance width.
        MutableComponent symbol = Component.literal("\u260E");
        CALL_UI.text(g, font, symbol, (int) (cx - (font.width(symbol) - 1) / 2f),
                (int) (cy - CAP_HEIGHT / 2f), PonderUi.TEXT);

        int bottom = top + PORTRAIT;
        if (!shown.isEmpty()) {
            // Width of the widest line, so all lines share one left edge.
            int labelW = shown.stream().mapToInt(font::width).max().orElse(0);

            // The widest line ends just left of the portrait.
            int left = -PORTRAIT - MESSAGE_GAP - labelW;
            int lineY = top + PADDING;
            float remaining = typedNow;

            for (String line : shown) {
                // Stops once the reveal is used up; later lines are not drawn.
                if (remaining <= 0) break;

                // Reveal never falls between the two halves of a surrogate pair.
                int glyphs = Math.min(line.length(), (int) remaining);
                if (glyphs > 0 && Character.isHighSurrogate(line.charAt(glyphs - 1))) glyphs--;

                g.drawString(font, line.substring(0, glyphs), left, lineY,
                        CALL_UI.alpha(PonderUi.TEXT), true);

                // Subtracts the whole line even when only part was drawn, so remaining reaches
                // zero or below and the loop ends.
                remaining -= line.length();
                lineY += LINE;
            }
            // The element grows past the portrait when the text runs taller.
            bottom = Math.max(bottom, lineY);
        }

        g.pose().popPose();

        // Uses MESSAGE_W rather than the measured line width, so the box does not depend on the
        // current text.
        int overhang = Math.min(-PORTRAIT - MESSAGE_GAP - MESSAGE_W, -font.width(who));
        return new HudElement.Box(overhang, 0, 1, bottom + 4);
    }

    // === Geometry =========================================================

    /**
     * Two opposite sectors around a common center.
     */
    private static void arcs(GuiGraphics g, float cx, float cy, float inner, float outer,
                             float sweep, float at, int argb) {
        Color c = new Color(argb, true);
        PoseStack pose = g.pose();

        pose.pushPose();
        // Moves to the center so the sector radii are measured from it.
        pose.translate(cx, cy, 0);
        // Sectors centered on at and at + 180. With at 0 and sweep 60, they cover -30..30 and
        // 150..210.
        UIRenderHelper.drawRadialSector(g, inner, outer, at - sweep / 2f, sweep, c, c);
        UIRenderHelper.drawRadialSector(g, inner, outer, at + 180 - sweep / 2f, sweep, c, c);
        pose.popPose();
    }

    // === Sound ============================================================

    /**
     * A looping tone that stops itself once ringing ends or a newer ring has
     * started.
     */
    private static final class Ringtone extends AbstractTickableSoundInstance {
        /**
         * The ring number this tone was started for.
         */
        private final int ring;

        Ringtone(int ring) {
            super(Holocall.RING.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            // Loops with no attenuation relative to the listener, so it keeps playing at one level
            // until it stops itself.
            this.looping = true;
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            this.ring = ring;
        }

        @Override
        public void tick() {
            // Ends when ringing stops or when a newer ring has taken over the counter.
            if (!ringing() || ring != rings) stop();
        }
    }
}
