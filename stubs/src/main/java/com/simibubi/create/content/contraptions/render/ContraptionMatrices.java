// Stand-in for the host class com.simibubi.create.content.contraptions.render.ContraptionMatrices (not served by any registry).
package com.simibubi.create.content.contraptions.render;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Matrix4f;

public class ContraptionMatrices {
    private final PoseStack model = new PoseStack();
    private final Matrix4f world = new Matrix4f(), light = new Matrix4f();

    public PoseStack getModel() { return model; }
    public Matrix4f getWorld() { return world; }
    public Matrix4f getLight() { return light; }
}
