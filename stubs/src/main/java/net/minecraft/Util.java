// Stand-in for the host class net.minecraft.Util: time and platform helpers.
package net.minecraft;

import java.net.URI;

public class Util {
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
    public static OS getPlatform() { return OS.UNKNOWN; }

    public enum OS {
        LINUX, WINDOWS, OSX, SOLARIS, UNKNOWN;
        public void openUri(URI uri) { }
    }
}
