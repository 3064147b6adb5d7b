package com.norlatix.client.humanity;

import com.norlatix.cyberware.EyeLayout;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.humanity.Humanity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

// Glitching eyes: while a player's eyes glitch, several displaced copies of each
// eye's skin pixels are drawn over the face, some torn wide or stretched tall.
public class PsychoEyes extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    // The glitch pattern changes every two game ticks.
    private static final int FLICKER_TICKS = 2;
    // Copies per eye, uniform on [MIN, MIN + EXTRA).
    private static final int MIN_COPIES = 2;
    private static final int EXTRA_COPIES = 3;
    // Skin texture size and the face's origin on it.
    private static final int SKIN = 64;
    private static final int FACE_U = 8;
    private static final int FACE_V = 8;
    // Chance that a glitch step draws anything, and the chances and factors of a
    // torn or stretched copy.
    private static final float GLITCH_CHANCE = 0.60f;
    private static final float TEAR_CHANCE = 0.10f;
    private static final float STRETCH_CHANCE = 0.15f;
    private static final float TEAR_WIDTH = 3.0f;
    private static final float TEAR_HEIGHT = 0.34f;
    private static final float STRETCH_HEIGHT = 2.0f;
    /**
     * The head's front face is at z = -4 pixels and the hat layer at -4.5, so copies sit just in
     * front of both.
     */
    private static final float FACE_Z = -4.55f;
    /**
     * Shots and the illusion are drawn after the entity pass, so they use their own immediate
     * buffer source, flushed once per frame at the end of world().
     */
    private static final float COPY_Z_STEP = -0.01f;
    private static final float HALF_FACE = 4.0f;
    // Multiplier that spreads the flicker step across the seed.
    private static final long SEED_MIX = -7046029254386353131L;

    public PsychoEyes(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ModelPart face = getParentModel().head;
        long now = player.level().getGameTime();
        if (!Humanity.view(player).eyesGlitching(now) || player.isInvisible() || !face.visible) {
            return;
        }
        // Seeded by the player and the flicker step, so every viewer sees the same
        // pattern.
        RandomSource rng = RandomSource.create(player.getUUID().getLeastSignificantBits()
                ^ (now / FLICKER_TICKS) * SEED_MIX);
        // The same seeded generator decides this, so the 60% of steps that draw match for every
        // viewer.
        if (rng.nextFloat() >= GLITCH_CHANCE) {
            return;
        }
        pose.pushPose();
        face.translateAndRotate(pose);
        // Scales to model units, so coordinates below are in skin pixels.
        pose.scale(0.0625f, 0.0625f, 0.0625f);

        PoseStack.Pose last = pose.last();
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(player.getSkin().texture()));
        EyeLayout layout = player.getData(PlayerData.EYE_LAYOUT);
        int layer = 0;
        // Each copy sits slightly further out than the last so they do not z-fight.
        for (EyeLayout.Eye eye : List.of(layout.right(), layout.left())) {
            int copies = MIN_COPIES + rng.nextInt(EXTRA_COPIES);
            for (int i = 0; i < copies; i++) {
                // layer runs across both eyes: with 6 copies, z goes from -4.55 to -4.60.
                copy(out, last, eye, rng, FACE_Z + COPY_Z_STEP * layer++, light);
            }
        }
        pose.popPose();
    }

    // One jittered copy of an eye's skin pixels, sometimes torn or stretched, kept
    // within the face.
    private static void copy(VertexConsumer out, PoseStack.Pose pose, EyeLayout.Eye eye, RandomSource rng,
            float z, int light) {
        float tile = eye.width();
        float height = eye.height();
        float coin = rng.nextFloat();
        // Below 0.10 the copy is torn, from 0.10 up to 0.25 stretched, and otherwise plain.
        if (coin < TEAR_CHANCE) {
            tile *= TEAR_WIDTH;
            height *= TEAR_HEIGHT;
        } else if (coin < TEAR_CHANCE + STRETCH_CHANCE) {
            height *= STRETCH_HEIGHT;
        }
        // Jitter of up to one eye width, kept in the 8-pixel face, then shifted so x runs -4..4
        // like the head box: width 2 at centreX 2 gives 0..3, then -4..-1.
        float left = Mth.clamp(eye.centerX() - tile / 2 + rng.nextIntBetweenInclusive(-eye.width(), eye.width()), 0, FACE_U - tile) - HALF_FACE;
        // Vertical jitter of one pixel, then shifted up 8, since the head box spans y -8..0.
        float top = Mth.clamp(eye.centerY() - height / 2 + rng.nextIntBetweenInclusive(-1, 1), 0, FACE_V - height) - FACE_U;
        // UVs always cover the eye's own pixels at the face origin (8, 8); tearing or stretching
        // only resizes the quad, stretching the texture.
        float u0 = (FACE_U + eye.x()) / (float) SKIN;
        float u1 = (FACE_U + eye.x() + eye.width()) / (float) SKIN;
        float v0 = (FACE_V + eye.y()) / (float) SKIN;
        float v1 = (FACE_V + eye.y() + eye.height()) / (float) SKIN;
        vertex(out, pose, left + tile, top, z, u1, v0, light);
        vertex(out, pose, left, top, z, u0, v0, light);
        vertex(out, pose, left, top + height, z, u0, v1, light);
        vertex(out, pose, left + tile, top + height, z, u1, v1, light);
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, float x, float y, float z, float u, float v, int light) {
        out.addVertex(pose, x, y, z).setColor(-1).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0.0f, 0.0f, -1.0f);
    }
}
