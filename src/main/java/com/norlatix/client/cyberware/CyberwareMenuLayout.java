/*
 * Computes a fixed 640×360 layout for the cyberware menu and maps it onto any screen size. fit
 * picks one uniform scale and centering offsets, and screenX/screenY turn layout coordinates into
 * screen pixels with them. groups lists the socket rows, sized by each implant category's socket
 * count. Left rows are placed so they end at a shared edge and grow leftward, while right rows
 * start at a shared x and grow rightward.
 */
package com.norlatix.client.cyberware;

import com.norlatix.cyberware.ImplantCategory;

import java.util.List;

public record CyberwareMenuLayout(float scale, float offsetX, float offsetY) {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    public static final int SLOT_SIZE = 28;
    public static final int SLOT_GAP = 10;
    public static final Rect MODEL = new Rect(248, 40, 144, 286);
    public static final Rect AMOUNT = new Rect(42, 58, 12, 252);
    public static final Rect TOXICITY = new Rect(586, 58, 12, 252);
    public static final int CANVAS_WIDTH = 427;
    public static final int CANVAS_HEIGHT = 240;

    public record Group(String id, int count, int x, int y, boolean left) {
        public Rect slot(int index) {
            if (index < 0 || index >= count) throw new IndexOutOfBoundsException(index);
            // Slots sit side by side at a pitch of SLOT_SIZE + SLOT_GAP = 38, so index 2 starts at
            // x + 76.
            return new Rect(x + index * (SLOT_SIZE + SLOT_GAP), y, SLOT_SIZE, SLOT_SIZE);
        }

        /**
         * For left rows the label sits at the row's right end: with count 3 that is x + 84 + 20 =
         * x + 104, which equals the edge passed to left().
         */
        public int labelAnchor() { return left ? x + count * SLOT_SIZE + (count - 1) * SLOT_GAP : x; }
    }

    public record Slot(String category, int index, Rect bounds) {}

    public record Rect(int x, int y, int width, int height) {
        public int right() { return x + width; }
        public int bottom() { return y + height; }
        /**
         * The intervals are half-open, so a point on the right or bottom edge falls outside, and
         * adjacent rects never both claim it.
         */
        public boolean contains(double px, double py) { return px >= x && px < right() && py >= y && py < bottom(); }
    }

    public static CyberwareMenuLayout fit(int screenWidth, int screenHeight) {
        if (screenWidth <= 0 || screenHeight <= 0) throw new IllegalArgumentException("Positive screen dimensions required");
        float canvasScale = canvasScale(screenWidth, screenHeight);
        // Converts the canvas scale into a layout scale, because the 427-wide canvas is drawn as
        // the 640-wide layout; a canvasScale of 4 gives 4 × 427 / 640 = 2.66875.
        float scale = canvasScale * CANVAS_WIDTH / WIDTH;
        // Centers the scaled layout, flooring to whole pixels. For 1920×1080 the scale is 2.66875,
        // so offsetX = floor((1920 − 1708) / 2) = 106 and offsetY = floor((1080 − 960.75) / 2) =
        // 59.
        return new CyberwareMenuLayout(scale, (float) Math.floor((screenWidth - WIDTH * scale) / 2), (float) Math.floor((screenHeight - HEIGHT * scale) / 2));
    }

    public static float canvasScale(int screenWidth, int screenHeight) {
        // 240.1875 is the 16:9 height of a canvas CANVAS_WIDTH wide
        float fit = Math.min(screenWidth / (float) CANVAS_WIDTH, screenHeight / 240.1875F);
        float whole = (float) Math.floor(fit);
        // Snaps down to a whole scale only if that keeps at least 85% of the exact fit. For
        // 1920×1080 the fit is about 4.496 and 4 ≥ 3.82, so 4 is used. Fits below 1 stay
        // fractional.
        return whole >= 1 && whole >= fit * .85f ? whole : fit;
    }
    public float screenX(double x) { return offsetX + (float) x * scale; }
    public float screenY(double y) { return offsetY + (float) y * scale; }

    public static List<Group> groups() {
        return List.of(
                left("frontal_cortex", 244, 58), left("arms", 244, 112), left("skeleton", 244, 166), left("nervous_system", 244, 220), left("integumentary_system", 244, 274),
                right("operating_system", 396, 58), right("face", 396, 112), right("hands", 396, 166), right("circulatory_system", 396, 220), right("legs", 396, 274));
    }

    private static int count(String id) {
        ImplantCategory category = ImplantCategory.byKey(id);
        // A key with no matching category still gets a row, with 2 sockets.
        return category == null ? 2 : category.sockets();
    }
    /**
     * Places x so the row ends exactly at edge: with n = 2, x = 244 − 56 − 10 = 178.
     */
    private static Group left(String id, int edge, int y) { int n = count(id); return new Group(id, n, edge - n * SLOT_SIZE - (n - 1) * SLOT_GAP, y, true); }
    private static Group right(String id, int x, int y) { return new Group(id, count(id), x, y, false); }
}
