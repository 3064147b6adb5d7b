// Stand-in for the host class net.minecraft.util.FastColor: packed colour helpers.
package net.minecraft.util;

public class FastColor {
    public static class ARGB32 {
        public static int alpha(int c) { return c >>> 24; }
        public static int red(int c) { return c >> 16 & 0xFF; }
        public static int green(int c) { return c >> 8 & 0xFF; }
        public static int blue(int c) { return c & 0xFF; }
        public static int color(int a, int r, int g, int b) { return a << 24 | r << 16 | g << 8 | b; }
        public static int lerp(float t, int from, int to) {
            return color(Mth.floor(Mth.lerp(t, alpha(from), alpha(to))), Mth.floor(Mth.lerp(t, red(from), red(to))),
                    Mth.floor(Mth.lerp(t, green(from), green(to))), Mth.floor(Mth.lerp(t, blue(from), blue(to))));
        }
    }

    public static class ABGR32 {
        public static int fromArgb32(int c) { return c & 0xFF00FF00 | (c & 0xFF) << 16 | c >> 16 & 0xFF; }
    }
}
