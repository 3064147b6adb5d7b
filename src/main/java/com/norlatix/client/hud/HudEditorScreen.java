package com.norlatix.client.hud;

import com.norlatix.client.cyberware.PonderUi;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.gui.AllIcons;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Drag-to-position editor for the HUD elements. Closing it returns to the parent screen.
 *
 * <p>Elements are dragged by their body, snap to the middle of the screen and to a small margin
 * from the edges (hold {@code shift} to disable), and are scaled with the mouse wheel over them or
 * with the slider in the settings panel. Arrow keys nudge a single pixel and
 * {@code shift+arrows} jump ten. The panel also holds the selected element's visibility toggle and
 * the two reset buttons; the element under the cursor gets a name tag so overlaps can be resolved.
 */
public final class HudEditorScreen extends Screen {
    /**
     * The panel grows past this minimum when the translated button labels or the scale label need
     * more room (see panelWidth).
     */
    private static final int PANEL_MIN_W = 152;
    private static final int PANEL_H = 58;
    private static final int TOGGLE = 16;
    /** The least offset of the scale slider from the panel's left edge. */
    private static final int SLIDER_MIN_X = 36;
    private static final int SLIDER_W = 80;
    private static final int SLIDER_Y = 28;
    private static final int BUTTON_Y = 42;
    private static final int MARGIN = 4;
    /** How close, in pixels, an edge has to be to a snap line to grab it. */
    private static final int SNAP = 4;
    /** How far a key press moves the selected element, without and with shift held. */
    private static final int NUDGE = 1;
    private static final int BIG_NUDGE = 10;
    private static final int LABEL_H = 10;
    private static final int TOP_Z = 500;
    private static final int TINT = 0x50000000;
    private static final int BACKDROP = 0x30000000;
    private static final int GUIDE = 0x80FFEEDD;
    private static final int SLIDER_TINT = 0xFFE1BE78;
    private static final int FRAME_GAP = 2;
    /** Scales are rounded to twentieths. */
    private static final int SCALE_STEPS = 20;
    private static final float HIDDEN_ALPHA = 0.35F;
    /** How far one scroll tick rescales an element. */
    private static final float SCALE_STEP = 1F / SCALE_STEPS;
    /**
     * This is the value shown at MAX_SCALE; panelWidth reserves room for it after the slider.
     */
    private static final String SCALE_TEXT = "2.00x";
    /**
     * Order matters: clickPanel maps index 0 to resetting the selected element, 1 to resetting
     * all, and any other index to closing.
     */
    private static final String[] BUTTONS = {"controls.reset", "screen.norlatix.reset_all", "gui.done"};

    /**
     * A fully transparent fill, so element frames are drawn as outlines only.
     */
    private static final Color CLEAR = new Color(0, true).setImmutable();

    private final Screen parent;
    private final PonderUi ui = new PonderUi();
    /** What each element last drew, in screen pixels — measured while drawing, because
     * only the element itself knows how wide its text is. */
    private final EnumMap<HudElement, HudElement.Box> boxes = new EnumMap<>(HudElement.class);
    /**
     * Starts on the first element so the panel always has one to show; it is only ever reassigned
     * to a non-null element.
     */
    private HudElement selected = HudElement.values()[0];
    private HudElement dragging;
    /**
     * The cursor's offset from the grabbed anchor (element or panel), so a drag does not make it
     * jump onto the cursor.
     */
    private double grabX;
    private double grabY;
    /** Top-left of the settings panel, in pixels. */
    private int panelX = MARGIN;
    private int panelY = MARGIN;
    /** Where the dragged element is snapping to this frame, or -1 when it is free. */
    private int guideX = -1;
    private int guideY = -1;
    private boolean movingPanel;
    private boolean sliding;

    public HudEditorScreen(Screen parent) {
        super(Component.translatable("screen.norlatix.hud"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init also runs on every resize, so the panel is re-clamped to the new size here.
        ui.restart();
        clampPanel();
    }

    @Override
    public void tick() {
        ui.tick();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void removed() {
        // This runs whenever the screen is replaced, so the layout is written on Done, on Escape
        // or on any other way out.
        HudLayout.save();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the world behind the editor.
        g.fill(0, 0, width, height, TINT);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        ui.frame(partialTick);

        // Nothing counts as hovered while the cursor is on the panel, which matches mouseClicked
        // giving the panel priority.
        HudElement hovered = overPanel(mouseX, mouseY) ? null : elementAt(mouseX, mouseY);

        // One small backdrop per element so its frame keeps reading over the 3D world.
        boxes.values().forEach(box -> g.fill(box.x0() - FRAME_GAP, box.y0() - FRAME_GAP, box.x1() + FRAME_GAP, box.y1() + FRAME_GAP, ui.alpha(BACKDROP)));
        for (HudElement element : HudElement.values()) {
            if (!HudLayout.get(element).visible())
                g.setColor(1, 1, 1, HIDDEN_ALPHA); // a ghost you can still grab and reposition
            // Preview mode draws hidden elements too and ignores that the editor is open.
            HudElement.Box box = HudLayout.draw(g, element, partialTick, true);
            // The colour is reset after every element so the ghost tint never leaks into the next
            // one.
            g.setColor(1, 1, 1, 1);
            if (box == null)
                boxes.remove(element); // elements with nothing to show disappear
            else
                boxes.put(element, box);
        }

        // The frames and the guides are chrome, not HUD: keep them above anything an element draws.
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(0, 0, TOP_Z);

        if (guideX >= 0)
            g.fill(guideX, 0, guideX + 1, height, ui.alpha(GUIDE));
        if (guideY >= 0)
            g.fill(0, guideY, width, guideY + 1, ui.alpha(GUIDE));
        boxes.forEach((element, box) -> {
            // Priority order: selected, then hidden, then hovered, then plain.
            Couple<Color> edge = element == selected ? PonderUi.FRAME_HIGHLIGHT : !HudLayout.get(element).visible() ? PonderUi.DISABLED
                    : element == hovered ? ui.edge("hud:" + element.id(), true, false, true) : PonderUi.FRAME;
            ui.box(g, box.x0(), box.y0(), box.x1() - box.x0(), box.y1() - box.y0(), edge, CLEAR, 2);
        });
        // During a drag the tag follows the dragged element, even if the cursor slips off it.
        HudElement labelled = dragging != null ? dragging : hovered;
        if (labelled != null)
            label(g, labelled);
        // The panel is drawn inside the raised pose so it sits above the elements. A null list
        // means no tooltip is shown.
        PonderUi.tooltip(g, font, panel(g, mouseX, mouseY), mouseX, mouseY, width, height);

        pose.popPose();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0)
            return super.mouseClicked(mx, my, button);
        // The panel is tested first because it can overlap elements.
        if (overPanel(mx, my))
            return clickPanel(mx, my);
        HudElement element = elementAt(mx, my);
        if (element == null)
            return false;
        dragging = element;
        selected = element;
        // Measured from the anchor after its on-screen push, the same spot draw uses, so the
        // element does not jump on the first drag.
        grabX = mx - anchorX(element);
        grabY = my - anchorY(element);
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (button != 0)
            return super.mouseDragged(mx, my, button, dx, dy);
        // Only one drag mode is ever active, since each one is started by a different branch of
        // the click.
        if (movingPanel) {
            panelX = (int) Math.round(mx - grabX);
            panelY = (int) Math.round(my - grabY);
            clampPanel();
        } else if (sliding)
            slide(mx);
        else if (dragging != null)
            move(dragging, mx, my, !hasShiftDown());
        else
            return super.mouseDragged(mx, my, button, dx, dy);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (!movingPanel && !sliding && dragging == null)
            return super.mouseReleased(mx, my, button);
        movingPanel = false;
        sliding = false;
        dragging = null;
        // Clears the snap guides so they are not drawn after the drop.
        guideX = guideY = -1;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Over the panel the wheel scales the selected element; elsewhere it only scales an
        // element under the cursor.
        HudElement element = overPanel(mx, my) ? selected : elementAt(mx, my);
        if (element == null)
            return false;
        selected = element;
        // signum makes every scroll event one step, whatever its size. For example, 1.00 becomes
        // 1.05 or 0.95, and the placement clamps the result to 0.5..2.
        rescale(element, HudLayout.get(element).scale() + SCALE_STEP * Math.signum((float) dy));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Other keys, Escape included, fall through to the default handling.
        int step = hasShiftDown() ? BIG_NUDGE : NUDGE;
        int dx = key == InputConstants.KEY_RIGHT ? step : key == InputConstants.KEY_LEFT ? -step : 0;
        int dy = key == InputConstants.KEY_DOWN ? step : key == InputConstants.KEY_UP ? -step : 0;
        // One rule for everything that positions anything: place() clamps against the same bounds
        // the frames are drawn from.
        if (dx != 0 || dy != 0) {
            place(selected, anchorX(selected) + dx, anchorY(selected) + dy);
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    /** Draws the settings panel and answers what it is hovering. */
    private List<Component> panel(GuiGraphics g, int mx, int my) {
        int x = panelX;
        int y = panelY;
        HudLayout.Placement placement = HudLayout.get(selected);
        int panelW = panelWidth();
        int sliderX = sliderX();

        ui.panel(g, x, y, panelW, PANEL_H);
        ui.text(g, font, PonderUi.fit(font, selected.title().getString(), panelW - TOGGLE - 10), x + MARGIN, y + MARGIN, -1);
        int tx = toggleX();
        boolean overToggle = inside(mx, my, tx, y + 1, tx + TOGGLE, y + 1 + TOGGLE);
        ui.box(g, tx, y + 1, TOGGLE, TOGGLE, ui.edge("hud:visible", overToggle, false, true), PonderUi.BACKGROUND, 0);
        (placement.visible() ? AllIcons.I_CONFIRM : AllIcons.I_DISABLE).render(g, tx, y + 1);

        int sy = y + SLIDER_Y;
        ui.text(g, font, Component.translatable("screen.norlatix.hud.scale"), x + MARGIN, sy - 3, PonderUi.TEXT);
        float range = HudLayout.Placement.MAX_SCALE - HudLayout.Placement.MIN_SCALE;
        // Maps the scale to 0..1 along the track. For example, a scale of 1 gives (1 - 0.5) / 1.5
        // = 1/3.
        ui.slider(g, x + sliderX, sy, SLIDER_W, 0, (placement.scale() - HudLayout.Placement.MIN_SCALE) / range, SLIDER_TINT, ui.edge("hud:scale", sliding || overSlider(mx, my), false, true));
        ui.text(g, font, String.format(Locale.ROOT, "%.2fx", placement.scale()), x + sliderX + SLIDER_W + 6, sy - 3, PonderUi.TEXT);

        for (int i = 0; i < BUTTONS.length; i++)
            ui.textButton(g, font, "hud:button" + i, Component.translatable(BUTTONS[i]), buttonX(i), y + BUTTON_Y, mx, my, false, false);

        // Only the visibility toggle has a tooltip.
        if (!overToggle)
            return null;
        return List.of(Component.translatable(placement.visible() ? "screen.norlatix.hud.shown" : "screen.norlatix.hud.hidden"));
    }

    /** @return {@code true} once the click on the panel has been handled. */
    private boolean clickPanel(double mx, double my) {
        // Most specific targets first: the panel frame beneath them would grab anything.
        int tx = toggleX();
        if (inside(mx, my, tx, panelY + 1, tx + TOGGLE, panelY + 1 + TOGGLE)) {
            ui.press("hud:visible");
            HudLayout.Placement placement = HudLayout.get(selected);
            HudLayout.set(selected, placement.shown(!placement.visible()));
            return true;
        }
        if (overSlider(mx, my)) {
            sliding = true;
            slide(mx);
            return true;
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            int bx = buttonX(i);
            int by = panelY + BUTTON_Y;
            // The hit area is the button text plus 2 pixels of slack and 14 pixels in height.
            if (inside(mx, my, bx - 2, by - 2, bx + buttonWidth(i) + 2, by + 14)) {
                ui.press("hud:button" + i);
                switch (i) {
                    case 0 -> HudLayout.reset(selected);
                    case 1 -> HudLayout.resetAll();
                    // Done closes the screen, which saves the layout through removed().
                    default -> onClose();
                }
                return true;
            }
        }
        // A click anywhere else on the panel starts dragging it.
        movingPanel = true;
        grabX = mx - panelX;
        grabY = my - panelY;
        return true;
    }

    /** Names the element under the cursor on a small tag hung above (or below) its frame. */
    private void label(GuiGraphics g, HudElement element) {
        HudElement.Box box = boxes.get(element);
        if (box == null)
            return;
        Component name = element.title();
        int w = font.width(name) + 6;
        // The tag stays inside the margin on both sides, even for elements at the screen edge.
        int x = Mth.clamp(box.x0(), MARGIN, width - w - MARGIN);
        int y = box.y0() - LABEL_H - MARGIN;
        // If there is no room above the frame, the tag hangs under it instead.
        if (y < MARGIN)
            y = box.y1() + MARGIN;
        ui.box(g, x, y, w, LABEL_H, PonderUi.FRAME, PonderUi.FLAT, 0);
        ui.text(g, font, name, x + 3, y + 1, PonderUi.TEXT);
    }

    /** Puts the grabbed element where the cursor says — or where the snap lines want it. */
    private void move(HudElement element, double mx, double my, boolean snap) {
        int nx = (int) Math.round(mx - grabX);
        int ny = (int) Math.round(my - grabY);
        // Cleared on every move so a free drag drops the guides left from the last snap.
        guideX = guideY = -1;
        HudElement.Box bounds = HudLayout.bounds(element);
        // bounds stays null until the element has drawn something once; without a size there is
        // nothing to snap.
        if (snap && bounds != null) {
            nx += snap(nx + bounds.x0(), nx + bounds.x1(), width, true);
            ny += snap(ny + bounds.y0(), ny + bounds.y1(), height, false);
        }
        place(element, nx, ny);
    }

    /** Stores an absolute pixel position, after keeping the element on screen and fractional. */
    private void place(HudElement element, int x, int y) {
        HudElement.Box bounds = HudLayout.bounds(element);
        if (bounds != null) {
            // Uses the same push as draw and anchorX, so the stored position is the one that gets
            // shown.
            x += HudLayout.inside(x + bounds.x0(), x + bounds.x1(), width);
            y += HudLayout.inside(y + bounds.y0(), y + bounds.y1(), height);
        }
        HudLayout.set(element, HudLayout.get(element).moved(fraction(x, width), fraction(y, height)));
    }

    /**
     * Finds the first snap line the element's span is close enough to and returns the adjustment
     * that lines them up. Remembers the line so it can be drawn.
     */
    private int snap(int low, int high, int size, boolean horizontal) {
        // Each line is {adjustment, guide position}, and the first one within SNAP wins, so the
        // center beats the edges. With a width of 480, a span of 200..276 has its middle at 238:
        // the center line asks for +2, which is close enough, and the guide is drawn at x = 240.
        int[][] lines = {
            { size / 2 - (low + high) / 2, size / 2 }, // dead center
            { MARGIN - low, MARGIN }, // snap to leading edge
            { (size - MARGIN) - high, size - MARGIN } // snap to trailing edge
        };
        for (int[] line : lines) {
            if (Math.abs(line[0]) > SNAP)
                continue;
            if (horizontal)
                guideX = line[1];
            else
                guideY = line[1];
            return line[0];
        }
        return 0;
    }

    /** Maps the slider's position to the selected element's scale. */
    private void slide(double mx) {
        // Gives the cursor's position along the track as 0..1, clamped so dragging past either end
        // pins the scale there. For example, 40 pixels into the 80-pixel track gives 0.5, a scale
        // of 0.5 + 0.5 × 1.5 = 1.25.
        float f = (float) Mth.clamp((mx - panelX - sliderX()) / SLIDER_W, 0, 1);
        rescale(selected, HudLayout.Placement.MIN_SCALE + f * (HudLayout.Placement.MAX_SCALE - HudLayout.Placement.MIN_SCALE));
    }

    /** Rounds a new scale to a step; the placement clamps it. */
    private void rescale(HudElement element, float scale) {
        // For example, 1.27 × 20 = 25.4, which rounds to 25 and gives 1.25.
        HudLayout.set(element, HudLayout.get(element).scaled(Math.round(scale * SCALE_STEPS) / (float) SCALE_STEPS));
    }

    /** The topmost element under the cursor (later elements are drawn on top). */
    private HudElement elementAt(double mx, double my) {
        HudElement[] elements = HudElement.values();
        for (int i = elements.length - 1; i >= 0; i--) {
            HudElement.Box box = boxes.get(elements[i]);
            if (box != null && box.contains(mx, my))
                return elements[i];
        }
        return null;
    }

    /** Where the element is drawn: its fraction, pushed back onto the screen. */
    private int anchorX(HudElement element) {
        // This mirrors the anchor computed in HudLayout.draw. If the two drift apart, grabs and
        // nudges start from somewhere other than the drawn position.
        int x = (int) (HudLayout.get(element).x() * width);
        HudElement.Box bounds = HudLayout.bounds(element);
        return bounds == null ? x : x + HudLayout.inside(x + bounds.x0(), x + bounds.x1(), width);
    }

    private int anchorY(HudElement element) {
        int y = (int) (HudLayout.get(element).y() * height);
        HudElement.Box bounds = HudLayout.bounds(element);
        return bounds == null ? y : y + HudLayout.inside(y + bounds.y0(), y + bounds.y1(), height);
    }

    /** The pixel's center as a fraction of the screen size. */
    private static float fraction(int pixel, int size) {
        // The +0.5 aims at the pixel's middle so that truncating fraction × size lands on the same
        // pixel again. For example, pixel 100 of 480 stores 100.5 / 480, which maps back to 100.5
        // and truncates to 100.
        return (pixel + 0.5F) / size;
    }

    /** Keeps the panel mostly visible on every resize and after every drag. */
    private void clampPanel() {
        // Math.max keeps the upper bound at MARGIN when the screen is smaller than the panel,
        // which pins the panel to the top-left margin.
        panelX = Mth.clamp(panelX, MARGIN, Math.max(MARGIN, width - panelWidth() - MARGIN));
        panelY = Mth.clamp(panelY, MARGIN, Math.max(MARGIN, height - PANEL_H - MARGIN));
    }

    private boolean overPanel(double mx, double my) {
        // Three pixels of slack around the panel also count, so clicks just outside its edge do
        // not fall through to elements.
        return inside(mx, my, panelX - 3, panelY - 3, panelX + panelWidth() + 3, panelY + PANEL_H + 3);
    }

    private boolean overSlider(double mx, double my) {
        int sx = panelX + sliderX();
        int sy = panelY + SLIDER_Y;
        // The hit area reaches past the thin track on every side.
        return inside(mx, my, sx - 4, sy - 5, sx + SLIDER_W + 4, sy + 7);
    }

    private int toggleX() {
        return panelX + panelWidth() - TOGGLE - 1;
    }

    /** The panel grows to fit its row of buttons and the slider with its value. */
    private int panelWidth() {
        // buttonX past the last button includes its trailing 6-pixel gap. Subtracting MARGIN / 2
        // leaves 4 pixels on the right, matching the left margin.
        int buttons = buttonX(BUTTONS.length) - panelX - MARGIN / 2;
        int slider = sliderX() + SLIDER_W + 6 + font.width(SCALE_TEXT) + MARGIN;
        return Math.max(PANEL_MIN_W, Math.max(buttons, slider));
    }

    /** The slider starts where the label fits instead of where a fixed indent says it has to. */
    private int sliderX() {
        // A long translated label pushes the slider right instead of overlapping it.
        return Math.max(SLIDER_MIN_X, MARGIN + font.width(Component.translatable("screen.norlatix.hud.scale")) + 6);
    }

    /** The buttons sit in one left-aligned row, each as wide as its text. */
    private int buttonX(int index) {
        int x = panelX + MARGIN;
        for (int i = 0; i < index; i++)
            x += buttonWidth(i) + 6;
        return x;
    }

    private int buttonWidth(int index) {
        return font.width(Component.translatable(BUTTONS[index])) + 8;
    }

    private static boolean inside(double mx, double my, int x0, int y0, int x1, int y1) {
        // Inclusive at both ends, unlike Box.contains, so hit areas include their far edges.
        return mx >= x0 && mx <= x1 && my >= y0 && my <= y1;
    }
}
