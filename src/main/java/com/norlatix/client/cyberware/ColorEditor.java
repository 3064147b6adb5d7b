package com.norlatix.client.cyberware;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The shared Preset/Custom cosmetic color editor, drawn at a caller-given
 * top-left. Mouse events arrive as states: begin -> drag -> release; the editor
 * owns only the active channel and mode, never the color it edits.
 */
final class ColorEditor {
    /**
     * Tall enough for the original-colour swatch at y + 77..87.
     */
    static final int HEIGHT = 92;

    /** The color target the editor reads from and writes to. */
    interface Target {
        int color();

        int original();

        void set(int color, boolean finish);
    }

    /**
     * Plain RGB; alpha is ORed in when drawing.
     */
    private static final int[] PRESETS = {0xE2B056, 0xC4805A, 0xB4B6B0, 0x343638, 0xA83034, 0x4278B4, 0x5A8A4A, 0xE8E2D4};
    private static final int[] TINTS = {0xFFDC463C, 0xFF5AC85A, 0xFF506EE6};
    private static final String[] CHANNELS = {"R", "G", "B"};
    private static final int SLIDER_X = 14, SLIDER_W = 112;
    private static final int SWATCH_STEP = 30;

    private final CyberwareScreen screen;
    private final PonderUi ui;
    private final Font font = Minecraft.getInstance().font;

    /** Starts in Custom mode; Preset is a second click away. */
    private boolean custom = true;
    /**
     * -1 means no slider is being dragged.
     */
    private int dragChannel = -1;

    ColorEditor(CyberwareScreen screen, PonderUi ui) {
        this.screen = screen;
        this.ui = ui;
    }

    /** Paints the segmented Preset/Custom toggle, swatches or channel sliders, and the original color - null renders the empty frame. */
    void draw(GuiGraphics g, double mx, double my, int x, int y, Target target) {
        // The panel always ends at x = 415, whatever the left edge.
        ui.panel(g, x, y, 415 - x, HEIGHT);
        for (int k = 0; k < 2; k++)
            ui.textButton(g, font, "mode:" + k, mode(k), modeX(x, k), y + 3, mx, my, k == 1 == custom, false);
        // With a null target the toggle is still drawn, and click still switches modes.
        if (target == null) return;
        int color = target.color();
        if (custom) {
            for (int k = 0; k < 3; k++) {
                // Shifts are 16, 8 and 0 for R, G and B. For 0xE2B056, R = 0xE2 = 226.
                int sy = sliderY(y, k), x0 = x + SLIDER_X, channel = color >> (16 - k * 8) & 0xff;
                // Hover stays lit while dragging, even if the pointer leaves the track.
                boolean hover = dragChannel == k || overSlider(mx, my, x, sy);
                ui.text(g, font, CHANNELS[k], x + 3, sy - 3, TINTS[k]);
                ui.slider(g, x0, sy, SLIDER_W, 0, channel / 255f, TINTS[k], ui.edge("knob:" + k, hover, false, true));
                ui.text(g, font, String.valueOf(channel), x0 + SLIDER_W + 8, sy - 3, PonderUi.TEXT);
            }
        } else {
            for (int k = 0; k < PRESETS.length; k++) {
                int px = swatchX(x, k), py = swatchY(y, k);
                // Only an exact match highlights a swatch, so a custom colour may highlight none.
                boolean on = PRESETS[k] == color,
                        hover = CyberwareScreen.inside(mx, my, px, py, px + 24, py + 16);
                g.fill(px, py, px + 24, py + 16, ui.alpha(0xff000000 | PRESETS[k]));
                g.renderOutline(px - 1, py - 1, 26, 18, ui.alpha(on ? 0xFFFFEEDD : hover ? 0xA0FFEEDD : 0x46FFEEDD));
            }
        }
        // The original-color swatch stays visible in either mode.
        MutableComponent original = Component.translatable("screen.norlatix.part_original");
        ui.text(g, font, original, x + 3, y + 78, PonderUi.FAINT);
        int sx0 = x + 3 + font.width(original) + 4;
        g.fill(sx0, y + 77, sx0 + 10, y + 87, ui.alpha(0xff000000 | target.original()));
    }

    /** Consumes a click in the toggle, a slider, or a swatch; true when the editor owns it. */
    boolean click(double mx, double my, int x, int y, Target target) {
        for (int k = 0; k < 2; k++) {
            int bx = modeX(x, k);
            if (CyberwareScreen.inside(mx, my, bx - 2, y + 1, bx + CyberwareScreen.textButtonWidth(font, mode(k)) + 2, y + 17)) {
                custom = k == 1;
                return true;
            }
        }
        if (target == null) return false;
        if (custom) {
            for (int k = 0; k < 3; k++)
                if (overSlider(mx, my, x, sliderY(y, k))) {
                    dragChannel = k;
                    // Drags write with finish false. Only finish sends true, once per drag, while
                    // preset clicks commit immediately.
                    slide(mx, x, target, false);
                    return true;
                }
        } else {
            for (int k = 0; k < PRESETS.length; k++) {
                int px = swatchX(x, k), py = swatchY(y, k);
                if (CyberwareScreen.inside(mx, my, px, py, px + 24, py + 16)) {
                    target.set(PRESETS[k], true);
                    return true;
                }
            }
        }
        return false;
    }

    /** Consumes a drag while a slider is active, updating the color live. */
    boolean drag(double mx, int x, Target target) {
        if (dragChannel < 0) return false;
        // Still consumed with a null target, so the drag does not leak to other handlers.
        if (target != null) slide(mx, x, target, false);
        return true;
    }

    /** Consumes the release that ends a drag: send the finished color once. */
    boolean release(double mx, int x, Target target) {
        if (dragChannel < 0) return false;
        if (target != null) slide(mx, x, target, false);
        finish(target);
        return true;
    }

    /** Ends an active drag and commits the current color. */
    void finish(Target target) {
        if (dragChannel < 0) return;
        // Re-sends the current colour flagged as finished.
        if (target != null) target.set(target.color(), true);
        dragChannel = -1;
    }

    /** Writes the dragged channel from pointer x. */
    private void slide(double mx, int x, Target target, boolean send) {
        // The pointer fraction across the 112 px track scales to 0..255. Halfway, 56 px, gives
        // 127.5, which rounds to 128.
        int value = (int) Math.round(Math.clamp((mx - (x + SLIDER_X)) / SLIDER_W, 0d, 1d) * 255),
                shift = 16 - dragChannel * 8;
        // & binds before |: the channel bits are cleared, then the new value is ORed in, and all
        // other bits are kept.
        target.set(target.color() & ~(0xff << shift) | value << shift, send);
    }

    private static Component mode(int k) {
        return Component.translatable(k == 0 ? "screen.norlatix.preset" : "screen.norlatix.custom");
    }

    private int modeX(int x, int k) {
        // Custom sits after the Preset button width plus 6 px.
        return x + 3 + (k == 1 ? CyberwareScreen.textButtonWidth(font, mode(0)) + 6 : 0);
    }

    private static int sliderY(int y, int k) {
        // Sliders sit at y + 26, 42 and 58.
        return y + 26 + k * 16;
    }

    private static boolean overSlider(double mx, double my, int x, int sy) {
        // The hit box pads the track 4 px horizontally and spans sy - 5 to sy + 7.
        return CyberwareScreen.inside(mx, my, x + SLIDER_X - 4, sy - 5, x + SLIDER_X + SLIDER_W + 4, sy + 7);
    }

    private static int swatchX(int x, int k) {
        // Four swatches per row, so the eight presets fill rows at y + 24 and y + 46.
        return x + 3 + k % 4 * SWATCH_STEP;
    }

    private static int swatchY(int y, int k) {
        return y + 24 + k / 4 * 22;
    }
}
