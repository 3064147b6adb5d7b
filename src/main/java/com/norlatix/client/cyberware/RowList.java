package com.norlatix.client.cyberware;

import java.util.List;
import java.util.function.IntConsumer;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A weapon or ability list in its column: rows of item, name, and status, with
 * a scrollbar down the right edge.
 *
 * <p>Every row is listed and the selected one is outlined.
 */
final class RowList {

    /** Local x and width, and the vertical extent of the list. */
    static final int X = 14;
    static final int W = 100;
    static final int TOP = 46;
    static final int BOTTOM = 210;

    private static final int ROW_H = 24;
    private static final int ROW_STEP = 32;
    private static final int NAME_W = 75;

    // The scrollbar sits to the right of the rows.
    private static final int BAR_X = 118;
    private static final int BAR_W = 3;
    private static final int BAR_MIN = 12;

    /**
     * 164 pixels of visible list height.
     */
    private static final int VIEW = BOTTOM - TOP;

    record Row(ItemStack icon, Component name, Component status, int statusColor) {}

    private final CyberwareScreen screen;
    private final Font font = Minecraft.getInstance().font;
    private final PonderUi ui;
    private final String key;

    private int count;
    private float scroll;
    private float shown;
    private float grab;
    private boolean dragging;

    RowList(CyberwareScreen screen, PonderUi ui, String key) {
        this.screen = screen;
        this.ui = ui;
        this.key = key;
    }

    /**
     * Draw clipped to the list area so scrolled rows never run over what is
     * above or below it.
     */
    List<Component> draw(GuiGraphics g, double mx, double my, List<Row> rows, int selected) {
        count = rows.size();
        // The row count may have dropped since the last frame, so the target is pulled back within
        // range before easing.
        scroll = Math.min(scroll, maxScroll());
        // Eases the drawn offset 30% of the remaining way each frame. From 0 toward 64 it goes
        // 19.2, then 32.6, then 42.2.
        shown += (scroll - shown) * 0.3f;

        // The clip follows the panel as it rises during its fade-in.
        float rise = (1f - ui.fade()) * 4f * screen.scale;
        // Scissor takes screen pixels. The far edges round up so a partly covered pixel is still
        // drawn.
        g.enableScissor(
                (int) screen.sx(X - 3),
                (int) (screen.sy(TOP - 3) + rise),
                (int) Math.ceil(screen.sx(X + W + 3)),
                (int) Math.ceil(screen.sy(BOTTOM) + rise));
        List<Component> tooltip = null;
        boolean inList = overList(mx, my);
        for (int i = 0; i < count; i++) {
            Row row = rows.get(i);
            int y = rowY(i);
            boolean on = i == selected;
            boolean hover = inList && overRow(mx, my, y);
            ui.box(g, X, y, W, ROW_H, on ? PonderUi.FRAME_HIGHLIGHT : ui.edge(key + i, hover, false, true),
                    PonderUi.BACKGROUND, 0);
            g.renderItem(row.icon(), X + 3, y + 4);
            ui.text(g, font, PonderUi.fit(font, row.name().getString(), NAME_W), X + 22,
                    row.status().getString().isEmpty() ? y + 8 : y + 3, !on && !hover ? PonderUi.TEXT : -1);
            ui.text(g, font, row.status(), X + 22, y + 13, row.statusColor());
            // The tooltip shows only when the name was cut to fit NAME_W.
            if (hover && font.width(row.name()) > NAME_W) {
                tooltip = List.of(row.name());
            }
        }
        g.disableScissor();

        // The bar is drawn and hit-tested only when the rows overflow the view.
        if (maxScroll() > 0) {
            // Faint track, about 28% alpha.
            g.fill(BAR_X + 1, TOP, BAR_X + 2, BOTTOM, ui.alpha(0x46FFEEDD));
            Couple<Color> edge = ui.edge(key + "bar", dragging || overBar(mx, my), false, true);
            ui.box(g, BAR_X, barTop(), BAR_W, barHeight(), edge, edge.getFirst(), 0);
        }
        return tooltip;
    }

    /**
     * @return whether the press hit the scrollbar or a row
     */
    boolean click(double mx, double my, IntConsumer pick) {
        if (overBar(mx, my)) {
            ui.press(key + "bar");
            dragging = true;
            int top = barTop();
            int height = barHeight();
            // Keep the thumb under the cursor if it was pressed on; a press
            // anywhere else on the track centres the thumb there.
            grab = my >= top && my <= top + height ? (float) (my - top) : height / 2f;
            scrollToBar(my);
            return true;
        }
        // Rows scrolled outside the clipped area are not visible, so presses there must not pick
        // them.
        if (!overList(mx, my)) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (overRow(mx, my, rowY(i))) {
                ui.press(key + i);
                pick.accept(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls one row step per wheel notch while over the list or the bar.
     */
    boolean scroll(double mx, double my, double dy) {
        if (!overList(mx, my) && !overBar(mx, my)) {
            return false;
        }
        // Positive dy (wheel up) moves toward the top. Each notch moves one ROW_STEP of 32 pixels.
        scroll = Math.clamp(scroll - (float) dy * ROW_STEP, 0f, maxScroll());
        return true;
    }

    /**
     * A thumb keeps the height it was grabbed at; dragging it anywhere past
     * an end pins there.
     */
    boolean drag(double my) {
        if (dragging) {
            scrollToBar(my);
        }
        return dragging;
    }

    boolean release() {
        // Returns whether a drag was ended, so the caller knows the release was consumed.
        boolean was = dragging;
        dragging = false;
        return was;
    }

    private static boolean overList(double mx, double my) {
        return CyberwareScreen.inside(mx, my, X - 2, TOP - 3, X + W + 2, BOTTOM);
    }

    private boolean overBar(double mx, double my) {
        return maxScroll() > 0 && CyberwareScreen.inside(mx, my, BAR_X - 1, TOP, BAR_X + 4, BOTTOM);
    }

    private static boolean overRow(double mx, double my, int y) {
        // The hit area reaches 2 pixels past the row on every side.
        return CyberwareScreen.inside(mx, my, X - 2, y - 2, X + W + 2, y + ROW_H + 2);
    }

    private int rowY(int i) {
        return TOP + i * ROW_STEP - Math.round(shown);
    }

    private int maxScroll() {
        // Content height is the last row's top plus its height. Six rows: 5*32+24 = 184, minus 164
        // gives 20. Zero rows clamps to 0.
        return Math.max(0, (count - 1) * ROW_STEP + ROW_H - VIEW);
    }

    private int barHeight() {
        // The thumb is sized to the visible fraction, with a 12-pixel minimum. With maxScroll 20:
        // 164*164/184 = 146 (integer division).
        return Math.max(BAR_MIN, VIEW * VIEW / (VIEW + maxScroll()));
    }

    private int barTop() {
        // Divides by maxScroll, so this is only reached when maxScroll() > 0; both draw and
        // overBar check that first.
        return TOP + Math.round((VIEW - barHeight()) * shown / maxScroll());
    }

    private void scrollToBar(double my) {
        // Maps the thumb's top, offset by where it was grabbed, onto the free track length.
        // Setting shown too skips easing, so the thumb tracks the cursor exactly.
        float frac = (float) (my - TOP - grab) / (VIEW - barHeight());
        scroll = shown = Math.clamp(frac, 0f, 1f) * maxScroll();
    }
}
