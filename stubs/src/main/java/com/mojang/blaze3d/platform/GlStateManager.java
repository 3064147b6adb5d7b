// Stand-in for the host class com.mojang.blaze3d.platform.GlStateManager (not served by any registry): raw GL calls that do nothing.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static int _getInteger(int name) { return 0; }
    public static void _glBindFramebuffer(int target, int framebuffer) {}

    public enum SourceFactor { ZERO, ONE, ONE_MINUS_DST_COLOR }
    public enum DestFactor { ZERO, ONE_MINUS_SRC_COLOR }
}
