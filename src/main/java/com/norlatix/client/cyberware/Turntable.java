package com.norlatix.client.cyberware;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The 3D stage of the cyberware screen: drag to orbit, wheel to zoom. Drawing is scissored to
 * its own panel.
 */
final class Turntable {
    /**
     * Stage bounds in the screen's own coordinates. CENTER_X is 180, while CENTER_Y is set on its
     * own rather than at the midpoint of Y0 and Y1.
     */
    static final int X0 = 126, Y0 = 33, X1 = 235, Y1 = 212;
    static final int CENTER_X = (X0 + X1) / 2, CENTER_Y = 116;

    /** The view angles. */
    float yaw;
    float pitch;
    private float zoom = 1f, zoomShown = 1f;
    private boolean rotating;
    private double lastX, lastY;

    Turntable(float yaw) { this.yaw = yaw; }

    /** Turns to the given yaw and levels the pitch. */
    void face(float yaw) { this.yaw = yaw; this.pitch = 0f; }
    void resetZoom() { zoom = 1f; }

    static boolean over(double mx, double my) {
        return CyberwareScreen.inside(mx, my, X0, Y0, X1, Y1);
    }

    static void frame(GuiGraphics g, PonderUi ui, Font font) {
        ui.box(g, X0, Y0, X1 - X0, Y1 - Y0, PonderUi.FRAME, CyberwareScreen.VIEW_BACKGROUND, 0);
        ui.centered(g, font, Component.translatable("screen.norlatix.drag_rotate"), CENTER_X, Y1 - 12, PonderUi.FAINT);
    }

    /** Scissors drawing to the stage rect, converted to screen pixels. */
    static void clip(GuiGraphics g, CyberwareScreen screen) {
        // The scissor takes screen pixels, so the stage corners are converted first.
        g.enableScissor((int) screen.sx(X0), (int) screen.sy(Y0), (int) screen.sx(X1), (int) screen.sy(Y1));
    }

    void press(double x, double y) { rotating = true; lastX = x; lastY = y; }

    boolean drag(double x, double y) {
        if (!rotating) return false;
        // One unit of mouse motion changes the angle by one unit. Pitch stays within −90 to 90.
        yaw -= (float) (x - lastX);
        pitch = Math.clamp(pitch - (float) (y - lastY), -90f, 90f);
        lastX = x; lastY = y;
        return true;
    }

    void release() { rotating = false; }

    void zoom(double dy) {
        // Each wheel notch multiplies the zoom by 1.15, and a negative notch divides by it.
        // Starting from 1, two notches give about 1.32.
        zoom = Math.clamp(zoom * (float) Math.pow(1.15, dy), CyberwareScreen.ZOOM_MIN, CyberwareScreen.ZOOM_MAX);
    }

    /** The interpolated zoom for this frame — eases toward the target, so a wheel notch
     *  glides instead of snapping. */
    float shownZoom() {
        // Closes 30% of the remaining gap on each call, so call it once per frame. For example, a
        // gap of 0.15 shrinks by 0.045.
        zoomShown += (zoom - zoomShown) * 0.3f;
        return zoomShown;
    }
}
