package com.norlatix.client.cyberware;

import com.norlatix.client.monowire.MonowireClient;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

/**
 * Holds back the camera entity's first-person render and draws it later, on top:
 * {@link #defer} takes it out of the first-person pass, and {@link #draw} renders it
 * afterwards with a fresh depth buffer, followed by the monowire's first-person pass.
 */
public final class FirstPersonOnTop {

    /** The camera entity held back from the first-person pass, until drawn. */
    private static Entity deferred;

    /**
     * The partial tick of the frame the entity was held back in. draw interpolates with it.
     */
    private static float tick;

    /** Set while our own draw runs, so that render is not deferred again. */
    private static boolean drawing;

    /**
     * Whether to hold back this render: only the camera entity in the first-person pass,
     * and never during our own draw.
     */
    public static boolean defer(Entity entity, float partialTick) {
        if (drawing || !FirstPersonMode.isFirstPersonPass() || entity != Minecraft.getInstance().getCameraEntity()) {
            return false;
        }
        deferred = entity;
        tick = partialTick;
        // The pass flag stays off after the entity is taken. draw sets it again only around its
        // own render.
        FirstPersonMode.setFirstPersonPass(false);
        return true;
    }

    /**
     * Draw the held-back entity, if there is one and it is alive, under the camera
     * rotation, positioned relative to the camera.
     */
    public static void draw(Camera camera, Matrix4f cameraRotation) {
        Entity entity = deferred;
        // This is cleared before the checks, so a held-back entity is drawn at most once and a
        // dead one is dropped.
        deferred = null;
        if (entity == null || !entity.isAlive()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // Pushed here and popped in the finally below, with the matrix applied after each, so
        // later rendering sees the stack unchanged.
        modelView.pushMatrix().mul(cameraRotation);
        RenderSystem.applyModelViewMatrix();
        mc.gameRenderer.lightTexture().turnOnLightLayer();
        Lighting.setupLevel();
        // Remember the depth write mask to restore it afterwards.
        boolean depthWrites = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        drawing = true;
        FirstPersonMode.setFirstPersonPass(true);
        try {
            // When depth writes were already on, nothing is cleared and the entity depth-tests
            // against the scene.
            if (!depthWrites) {
                // Depth writes were off: turn them on and clear the depth buffer so the
                // entity draws over everything before it.
                RenderSystem.depthMask(true);
                RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
            }
            Vec3 cam = camera.getPosition();
            // The position is camera-relative and interpolated with the stored tick, because the
            // entity renders with a fresh PoseStack.
            double x = Mth.lerp(tick, entity.xOld, entity.getX()) - cam.x;
            double y = Mth.lerp(tick, entity.yOld, entity.getY()) - cam.y;
            double z = Mth.lerp(tick, entity.zOld, entity.getZ()) - cam.z;
            float yaw = Mth.lerp(tick, entity.yRotO, entity.getYRot());
            dispatcher.render(entity, x, y, z, yaw, tick, new PoseStack(), buffers,
                    dispatcher.getPackedLightCoords(entity, tick));
            // This flushes the entity's buffered geometry while the fresh depth state is still
            // set, before the monowire pass draws.
            buffers.endBatch();
            MonowireClient.firstPerson(camera, tick, new PoseStack());
        } finally {
            RenderSystem.depthMask(depthWrites);
            FirstPersonMode.setFirstPersonPass(false);
            drawing = false;
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }
}
