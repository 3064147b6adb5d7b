// Stand-in for the host class net.createmod.catnip.theme.Color (not served by any registry).
package net.createmod.catnip.theme;

public class Color {
    private int value;
    private boolean mutable = true;

    public Color(int rgba, boolean hasAlpha) { value = hasAlpha ? rgba : rgba | 0xFF000000; }
    public Color(int rgb) { this(rgb, false); }
    public Color setImmutable() { mutable = false; return this; }
    public Color copy() { return new Color(value, true); }
    public int getRGB() { return value; }
    public int getAlpha() { return value >>> 24; }
    public Color setAlpha(int alpha) { return set((value & 0xFFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24)); }
    public Color scaleAlpha(float factor) { return setAlpha(Math.round(getAlpha() * Math.max(0, Math.min(1, factor)))); }
    public Color scaleAlphaForText(float factor) { return setAlpha(Math.max(4, Math.round(getAlpha() * Math.max(0, Math.min(1, factor))))); }
    private Color set(int v) { Color c = mutable ? this : copy(); c.value = v; return c; }

    public static Color mixColors(Color a, Color b, float t) {
        int out = 0;
        for (int s = 0; s < 32; s += 8) out |= Math.round(((a.value >>> s) & 255) * (1 - t) + ((b.value >>> s) & 255) * t) << s;
        return new Color(out, true);
    }
}
