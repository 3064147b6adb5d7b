// Stand-in for the host class com.mojang.blaze3d.platform.NativeImage (not served by any registry): an in-memory ABGR pixel grid, read from PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean calloc) { this.width = width; this.height = height; this.pixels = new int[width * height]; }
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        if (png == null) throw new IOException("Not an image");
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < image.height; y++)
            for (int x = 0; x < image.width; x++) {
                int argb = png.getRGB(x, y);
                image.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF);
            }
        return image;
    }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * No bounds check here, unlike Minecraft's NativeImage, which throws IllegalArgumentException
     * for a point outside the image; an x past the width reads the next row.
     */
    public int getPixelRGBA(int x, int y) { return pixels[y * width + x]; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }
    @Override public void close() {}
}
