/*
 * Draws one arm cube clipped at model Y = CUT_Y through ClippedLimbRenderer.
 */
package com.norlatix.client.mantis;

import com.norlatix.client.body.ClippedLimbRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

public final class MantisForearmCutout {
	public static final float CUT_Y = 4.0f;

	public static void render(ModelPart.Cube cube, PoseStack.Pose pose, VertexConsumer buffer,
			int light, int overlay, int color) {
		// The clip amount is the distance from the cube's minY to the cut, so minY -2 gives 6.
		ClippedLimbRenderer.render(cube, CUT_Y - cube.minY, pose, buffer, light, overlay, color);
	}
}
