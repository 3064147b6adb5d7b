package com.norlatix.client.cyberware;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The shared look of the mod's screens and HUDs, in the manner of Ponder's UI: the theme
 * colours, a fade-in that each screen replays on {@link #restart()}, per-key hover and press
 * animation, and the drawing helpers over them. One instance per screen or element; keys
 * name the controls, so a control keeps its animation across frames.
 */
public final class PonderUi {
    public static final int TEXT = 0xFFEEEEEE;
    public static final int DARKER = 0xFFA6A6A6;
    public static final int FAINT = 0xFF6F6F6F;
    public static final int ACCENT = 0xFFFBDC7D;

    // Border pairs, top edge first and bottom edge second.
    public static final Couple<Color> FRAME = pair(0x50FFEEDD, 0x28FFEEDD);
    public static final Couple<Color> FRAME_HIGHLIGHT = pair(0xF0FFEEDD, 0x90FFEEDD);
    public static final Couple<Color> IDLE = pair(0x90C8B08A, 0x48C8B08A);
    public static final Couple<Color> HOVER = pair(0xFFF2D9A0, 0xA0E1BE78);
    public static final Couple<Color> DISABLED = pair(0x40808080, 0x20808080);
    public static final Couple<Color> FAIL = pair(0xFFE06A5E, 0x90A8342A);
    public static final Couple<Color> SUCCESS = pair(0xFF8FC27A, 0x905E9A4A);
    /** What a press or {@link #brighten()} flashes a border toward. */
    private static final Couple<Color> FLASH = pair(0xFFFFFFFF, 0xD0FFFFFF);

    public static final Color BACKGROUND = new Color(0xD0141210, true).setImmutable();
    public static final Color FLAT = new Color(0xF0141210, true).setImmutable();

    private static final int STREAK = 0x90101010;

    /** A value stepping toward its target once a tick, read between ticks. */
    private static final class Ease {
        final float step;
        float target, value, last;

        Ease(float step, float value, float target) {
            this.step = step;
            this.value = last = value;
            this.target = target;
        }

        void tick() {
            last = value;
            value = value < target ? Math.min(target, value + step) : Math.max(target, value - step);
        }

        float at(float partialTick) {
            return Mth.lerp(partialTick, last, value);
        }
    }

    private final Ease fade = new Ease(0.2f, 0, 1);
    private final Ease glow = new Ease(0.1f, 0, 0);
    private final Map<String, Ease> hovers = new HashMap<>();
    private final Map<String, Ease> presses = new HashMap<>();
    private float partialTick;

    private static Couple<Color> pair(int top, int bottom) {
        return Couple.create(new Color(top, true), new Color(bottom, true)).map(Color::setImmutable);
    }

    private static Couple<Color> mix(Couple<Color> from, Couple<Color> to, float t) {
        if (t <= 0) return from;
        return Couple.create(Color.mixColors(from.getFirst(), to.getFirst(), t),
                Color.mixColors(from.getSecond(), to.getSecond(), t));
    }

    // ── animation ──────────────────────────────────────────────────────

    public void tick() {
        fade.tick();
        glow.tick();
        hovers.values().forEach(Ease::tick);
        presses.values().forEach(Ease::tick);
    }

    /** The partial tick every read of this frame uses. */
    public void frame(float partialTick) {
        this.partialTick = partialTick;
    }

    /** Replays the fade-in from nothing. */
    public void restart() {
        fade.value = fade.last = 0;
    }

    /** A short flash of every border, fading over half a second. */
    public void brighten() {
        glow.value = glow.last = 1;
    }

    /** How far the fade-in is, 0 to 1. */
    public float fade() {
        return fade.at(partialTick);
    }

    /** Pushes a pose lowered by the part of the fade still to come; the caller pops it. */
    public void rise(GuiGraphics g) {
        g.pose().pushPose();
        g.pose().translate(0, (1 - fade()) * 4, 0);
    }

    /** The colour with its alpha scaled by the fade. */
    public int alpha(int argb) {
        return new Color(argb, true).scaleAlphaForText(fade()).getRGB();
    }

    /** Eases the key's hover toward 1 while {@code on}, back toward 0 when not. */
    public float hovered(String key, boolean on) {
        Ease hover = hovers.computeIfAbsent(key, k -> new Ease(0.25f, 0, 0));
        hover.target = on ? 1 : 0;
        return hover.at(partialTick);
    }

    /** Flashes the key's border, as a click on it. */
    public void press(String key) {
        Ease press = presses.computeIfAbsent(key, k -> new Ease(0.2f, 0, 0));
        press.value = press.last = 1;
    }

    public Couple<Color> edge(String key, boolean hover, boolean hot, boolean active) {
        return edge(key, hover, hot, active, IDLE, HOVER);
    }

    /**
     * The border of a control: {@code idle} easing into {@code over} on hover, the highlight
     * while {@code hot}, the disabled look when not {@code active}, flashed by a press.
     */
    public Couple<Color> edge(String key, boolean hover, boolean hot, boolean active,
                              Couple<Color> idle, Couple<Color> over) {
        float h = hovered(key, hover && active);
        if (!active) return DISABLED;
        Couple<Color> edge = mix(hot ? FRAME_HIGHLIGHT : idle, over, h);
        Ease press = presses.get(key);
        float flash = Math.max(press == null ? 0 : press.at(partialTick), glow.at(partialTick) * 0.6f);
        return mix(edge, FLASH, flash);
    }

    // ── drawing ────────────────────────────────────────────────────────

    /** A filled box with a one-pixel border around it, {@code offset} pixels out from the rect. */
    public static void box(GuiGraphics g, int x, int y, int w, int h, Couple<Color> edge, Color background,
                           int offset, float alpha) {
        int x0 = x - offset, y0 = y - offset, x1 = x + w + offset, y1 = y + h + offset;
        g.fill(x0, y0, x1, y1, background.copy().scaleAlpha(alpha).getRGB());
        int side = Color.mixColors(edge.getFirst(), edge.getSecond(), 0.5f).scaleAlpha(alpha).getRGB();
        g.fill(x0 - 1, y0 - 1, x1 + 1, y0, edge.getFirst().copy().scaleAlpha(alpha).getRGB());
        g.fill(x0 - 1, y1, x1 + 1, y1 + 1, edge.getSecond().copy().scaleAlpha(alpha).getRGB());
        g.fill(x0 - 1, y0, x0, y1, side);
        g.fill(x1, y0, x1 + 1, y1, side);
    }

    public void box(GuiGraphics g, int x, int y, int w, int h, Couple<Color> edge, Color background, int offset) {
        box(g, x, y, w, h, edge, background, offset, fade());
    }

    public void panel(GuiGraphics g, int x, int y, int w, int h) {
        box(g, x, y, w, h, FRAME, BACKGROUND, 0);
    }

    public void text(GuiGraphics g, Font font, Component text, int x, int y, int argb) {
        g.drawString(font, text, x, y, alpha(argb), false);
    }

    public void text(GuiGraphics g, Font font, String text, int x, int y, int argb) {
        g.drawString(font, text, x, y, alpha(argb), false);
    }

    public void centered(GuiGraphics g, Font font, Component text, int centerX, int y, int argb) {
        text(g, font, text, centerX - font.width(text) / 2, y, argb);
    }

    /** A heading over a streak that fades out to its right. */
    public void title(GuiGraphics g, Font font, Component text, int x, int y) {
        streak(g, 0, x - 6, y + 4, 14, font.width(text) + 30);
        text(g, font, text, x, y, TEXT);
    }

    /** A dark band fading out along {@code angle} (0 to the right, 180 to the left). */
    public void streak(GuiGraphics g, int angle, int x, int y, int breadth, int length) {
        UIRenderHelper.streak(g, angle, x, y, breadth, length, new Color(alpha(STREAK), true));
    }

    /** A three-pixel meter filled to {@code fill}. */
    public void bar(GuiGraphics g, int x, int y, int w, float fill, int argb) {
        g.fill(x, y, x + w, y + 3, alpha(0x40FFFFFF));
        g.fill(x, y, x + Math.round(w * Mth.clamp(fill, 0, 1)), y + 3, alpha(argb));
    }

    /** A track with the span from {@code origin} to {@code value} tinted, and a knob at the value. */
    public void slider(GuiGraphics g, int x, int y, int w, float origin, float value, int tint, Couple<Color> knob) {
        int from = x + Math.round(w * origin), at = x + Math.round(w * Mth.clamp(value, 0, 1));
        g.fill(x, y, x + w, y + 2, alpha(0x50FFFFFF));
        g.fill(Math.min(from, at), y, Math.max(from, at), y + 2, alpha(tint));
        box(g, at - 2, y - 3, 4, 8, knob, BACKGROUND, 0);
    }

    /**
     * A labelled button {@code font.width(label) + 8} wide and 12 high; {@code on} keeps it
     * highlighted and {@code danger} turns its hover red.
     *
     * @return the box that takes its clicks, {x0, y0, x1, y1}
     */
    public int[] textButton(GuiGraphics g, Font font, String key, Component label, int x, int y,
                            double mx, double my, boolean on, boolean danger) {
        int w = font.width(label) + 8;
        int[] hit = {x - 2, y - 2, x + w + 2, y + 14};
        boolean hover = mx >= hit[0] && mx <= hit[2] && my >= hit[1] && my <= hit[3];
        box(g, x, y, w, 12, on ? FRAME_HIGHLIGHT : edge(key, hover, false, true, IDLE, danger ? FAIL : HOVER),
                BACKGROUND, 0);
        text(g, font, label, x + 4, y + 2, on || hover ? 0xFFFFFFFF : TEXT);
        return hit;
    }

    /** Shortens the text with an ellipsis until it fits the width. */
    public static String fit(Font font, String text, int width) {
        if (font.width(text) <= width) return text;
        int end = text.length();
        while (end > 0 && font.width(text.substring(0, end) + "...") > width) end--;
        return text.substring(0, end).stripTrailing() + "...";
    }

    /** Draws the lines (if any) beside the cursor, kept on the screen. */
    public static void tooltip(GuiGraphics g, Font font, List<Component> lines, int mx, int my,
                               int width, int height) {
        if (lines == null || lines.isEmpty()) return;
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() * 10 - 2;
        int x = mx + 12 + w + 4 > width ? Math.max(4, mx - 16 - w) : mx + 12;
        int y = Mth.clamp(my - 12, 4, Math.max(4, height - h - 4));
        g.pose().pushPose();
        g.pose().translate(0, 0, 400);
        box(g, x, y, w, h, FRAME_HIGHLIGHT, FLAT, 3, 1);
        for (int i = 0; i < lines.size(); i++) g.drawString(font, lines.get(i), x, y + i * 10, TEXT, false);
        g.pose().popPose();
    }
}
