/*
 * Draws a box of liquid inside a syringe item model, with its height set by a fill fraction.
 * render picks the fill: 0 for an empty syringe and 1 otherwise, or 1 minus the animation's drain
 * when the stack has an active injection visual and a client player holds it. Near-zero fills are
 * skipped. The box is textured from a block-atlas sprite named after the item's registry path,
 * through drawCuboid, quad and vertex, which map pixel-space positions and texture coordinates
 * into the current pose.
 */
package com.norlatix.client.humanity;

import com.norlatix.humanity.EmptySyringeItem;
import com.norlatix.humanity.ImmunosuppressantItem;
import com.norlatix.humanity.SyringeInjection;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Draws the syringe's liquid column, which drains while the holder's
 * injection animation plays.
 */
public final class SyringeLiquidRenderer {

    public static boolean isSyringe(ItemStack stack) {
        return stack.getItem() instanceof ImmunosuppressantItem
                || stack.getItem() instanceof EmptySyringeItem;
    }

    public static void render(ItemStack stack, LivingEntity holder, PoseStack poseStack,
                              MultiBufferSource buffers, int light, int overlay) {
        if (!isSyringe(stack)) return;
        boolean empty = stack.getItem() instanceof EmptySyringeItem;
        float fill = empty ? 0f : 1f;
        // The animation override applies only to a client player holder; any other holder, or
        // none, keeps the static 0 or 1.
        if (SyringeInjection.hasActiveVisual(stack) && holder instanceof AbstractClientPlayer player) {
            fill = 1f - SyringeAnimation.drain(player);
        }
        // A fill below EPSILON would give a box of near-zero height, so nothing is drawn.
        if (fill <= EPSILON) return;

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The sprite is looked up under the norlatix namespace with "item/" plus the item's
        // registry path.
        ResourceLocation spriteId = ResourceLocation.fromNamespaceAndPath(
                "norlatix", "item/" + id.getPath());
        TextureAtlasSprite sprite = Minecraft.getInstance().getModelManager()
                .getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(spriteId);
        /* Wrap in the foil buffer so an enchanted syringe keeps its glint. */
        VertexConsumer consumer = ItemRenderer.getFoilBufferDirect(buffers,
                RenderType.entityTranslucentCull(TextureAtlas.LOCATION_BLOCKS), true, stack.hasFoil());
        // Math.min caps the fill at 1, so the box never grows past FULL_TOP.
        drawCuboid(poseStack.last(), consumer, sprite, Math.min(1f, fill), light, overlay);
    }

    /**
     * Bounds in model units, where 1/16 is one pixel: a column two pixels square, from 6 pixels up
     * to at most 14.
     */
    private static final float MIN = 7f / 16f;
    private static final float MAX = 9f / 16f;
    private static final float BOTTOM = 6f / 16f;
    private static final float FULL_TOP = 14f / 16f;
    private static final float EPSILON = 1f / 4096f;

    private static void drawCuboid(PoseStack.Pose pose, VertexConsumer consumer,
                                   TextureAtlasSprite sprite, float fill, int light, int overlay) {
        // Height and side texture both scale with fill. At fill 0.5 the top sits at 10/16 and topV
        // is 2, so the sides sample v from 4 down to 2, half the rows, instead of squashing the
        // full range.
        float top = BOTTOM + (FULL_TOP - BOTTOM) * fill;
        float topV = 4f * (1f - fill);
        // The side faces come first (normals -Z, +X, +Z, -X), then top and bottom; each has its
        // own normal and vertex winding, which matters because the render type culls back faces.
        quad(pose, consumer, sprite, MAX, BOTTOM, MIN, MIN, BOTTOM, MIN, MIN, top, MIN, MAX, top, MIN,
                0f, 4f, 1f, topV, 0f, 0f, -1f, light, overlay);
        quad(pose, consumer, sprite, MAX, BOTTOM, MAX, MAX, BOTTOM, MIN, MAX, top, MIN, MAX, top, MAX,
                1f, 4f, 2f, topV, 1f, 0f, 0f, light, overlay);
        quad(pose, consumer, sprite, MIN, BOTTOM, MAX, MAX, BOTTOM, MAX, MAX, top, MAX, MIN, top, MAX,
                2f, 4f, 3f, topV, 0f, 0f, 1f, light, overlay);
        quad(pose, consumer, sprite, MIN, BOTTOM, MIN, MIN, BOTTOM, MAX, MIN, top, MAX, MIN, top, MIN,
                3f, 4f, 4f, topV, -1f, 0f, 0f, light, overlay);
        quad(pose, consumer, sprite, MIN, top, MAX, MAX, top, MAX, MAX, top, MIN, MIN, top, MIN,
                5f, 7f, 4f, 6f, 0f, 1f, 0f, light, overlay);
        quad(pose, consumer, sprite, MIN, BOTTOM, MIN, MAX, BOTTOM, MIN, MAX, BOTTOM, MAX, MIN, BOTTOM, MAX,
                5f, 7f, 4f, 8f, 0f, -1f, 0f, light, overlay);
    }

    /**
     * Corners a, b, c and d get texture coordinates (u1,v1), (u2,v1), (u2,v2) and (u1,v2), so
     * corners passed in order around the face map the rectangle without twisting.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float u1, float v1, float u2, float v2,
                             float normalX, float normalY, float normalZ, int light, int overlay) {
        vertex(consumer, pose, sprite, ax, ay, az, u1, v1, normalX, normalY, normalZ, light, overlay);
        vertex(consumer, pose, sprite, bx, by, bz, u2, v1, normalX, normalY, normalZ, light, overlay);
        vertex(consumer, pose, sprite, cx, cy, cz, u2, v2, normalX, normalY, normalZ, light, overlay);
        vertex(consumer, pose, sprite, dx, dy, dz, u1, v2, normalX, normalY, normalZ, light, overlay);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite,
                               float x, float y, float z, float u, float v, float nx, float ny,
                               float nz, int light, int overlay) {
        Matrix4f matrix = pose.pose();
        // u and v are in sprite pixels from 0 to 16; dividing by 16 gives the fraction the sprite
        // maps into atlas space. The color is opaque white, so the sprite is drawn untinted.
        consumer.addVertex(matrix, x, y, z).setColor(255, 255, 255, 255)
                .setUv(sprite.getU(u / 16f), sprite.getV(v / 16f))
                .setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
