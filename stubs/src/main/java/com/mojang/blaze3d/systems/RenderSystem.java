// Stand-in for the host class com.mojang.blaze3d.systems.RenderSystem (not served by any registry): GL state calls do nothing; the matrices, shader and shader textures are held.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static Matrix4f projection = new Matrix4f(), savedProjection = projection;
    private static ShaderInstance shader;
    private static final int[] TEXTURES = new int[12];

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }
    /**
     * Returns the live stack, so changes show at once; the real one returns a copy that
     * applyModelViewMatrix, empty here, refreshes.
     */
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) { projection = new Matrix4f(matrix); }
    public static void backupProjectionMatrix() { savedProjection = projection; }
    public static void restoreProjectionMatrix() { projection = savedProjection; }
    public static void applyModelViewMatrix() {}
    public static ShaderInstance getShader() { return shader; }
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static int getShaderTexture(int slot) { return TEXTURES[slot]; }
    public static void setShaderTexture(int slot, int texture) { TEXTURES[slot] = texture; }
    /**
     * The color is dropped; the real method stores it for later draws.
     */
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void resetTextureMatrix() {}
    public static void clear(int mask, boolean onOsx) {}
    public static void clearColor(float r, float g, float b, float a) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFuncSeparate(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst, GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean mask) {}
    public static void enableCull() {}
    public static void disableCull() {}
}
