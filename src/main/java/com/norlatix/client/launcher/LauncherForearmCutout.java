/*
 * Draws a forearm cube through ClippedLimbRenderer, passing the launcher's lower bound MIN_Y
 * measured from the cube's own top.
 */
package com.norlatix.client.launcher;

import com.norlatix.client.body.ClippedLimbRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

public final class LauncherForearmCutout {

    /** Vertical span of the forearm that the launcher covers. */
    public static final float MIN_Y = 4f;
    public static final float MAX_Y = 10f;

    /**
     * The offset is MIN_Y minus the cube's minimum Y: a cube starting at 0 gives 4, one starting
     * at -2 gives 6.
     */
    public static void render(final ModelPart.Cube cube, final boolean left,
        final PoseStack.Pose pose, final VertexConsumer vertices, final int light, final int overlay, final int color) {
        ClippedLimbRenderer.render(cube, MIN_Y - cube.minY, pose, vertices, light, overlay, color);
    }

}
