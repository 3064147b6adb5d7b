// Stand-in for the host class com.mojang.blaze3d.platform.Window (not served by any registry): the window size, no real window.
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 854, height = 480;

    public long getWindow() { return 0L; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / 2.0); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / 2.0); }
    public void setSize(int width, int height) { this.width = width; this.height = height; }
}
