package com.norlatix.client.cyberware;

import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.client.extendo.ExtendoRenderer;
import com.norlatix.client.launcher.LauncherRenderer;
import com.norlatix.client.mantis.MantisRenderer;
import com.norlatix.client.monowire.MonowireWristRenderer;
import com.norlatix.client.netrunning.Scanner;
import com.norlatix.cyberware.EyeLayout;
import com.norlatix.cyberware.ImplantColors;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the 3-D previews of single implants and of the head with an eye layer,
 * borrowing parts from cached player models and drawing them in the viewer's skin.
 */
final class ImplantPreview {
    /**
     * Shared, lazily built models and part trees. Every caller gets the same instances, so each
     * accessor resets the pose it hands out.
     */
    private static ModelPart player;
    private static HumanoidModel<?> mannequin;
    private static PlayerModel<?> wide;
    private static PlayerModel<?> slim;

    /**
     * Bakes the player layer once, on first use. Returns a child with its pose reset, so no pose
     * set by an earlier draw carries over.
     */
    private static ModelPart part(String name) {
        if (player == null) player = Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER);
        ModelPart part = player.getChild(name);
        part.resetPose();
        return part;
    }

    /** A posable model to borrow limbs from (Cyber Limbs needs six). */
    private static HumanoidModel<?> mannequin() {
        // Baked from its own player layer, so its limbs are not the parts that part() returns.
        if (mannequin == null) mannequin = new HumanoidModel<>(
                Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER));
        for (String p : new String[]{ "head", "body", "right_arm", "left_arm", "right_leg", "left_leg" }) part(p);
        // The mannequin's own six limbs are reset here, so each preview starts from the baked
        // pose.
        mannequin.head.resetPose();
        mannequin.body.resetPose();
        mannequin.rightArm.resetPose();
        mannequin.leftArm.resetPose();
        mannequin.rightLeg.resetPose();
        mannequin.leftLeg.resetPose();
        return mannequin;
    }

    /** The viewer's own skin, or the default skin when no player is loaded. */
    static net.minecraft.client.resources.PlayerSkin skin() {
        LocalPlayer viewer = Minecraft.getInstance().player;
        // Without a player, the skin for a constant UUID is used, so the fallback is the same on
        // every call.
        return viewer != null
                ? viewer.getSkin()
                : net.minecraft.client.resources.DefaultPlayerSkin.get(new UUID(0L, 0L));
    }

    /**
     * The cached model in the requested shape. Its arms and sleeves are pose-reset on
     * every call, so no pose carries over from the previous frame.
     */
    private static PlayerModel<?> arms(boolean slim) {
        EntityModelSet models = Minecraft.getInstance().getEntityModels();
        // Each shape is baked once, and only when first asked for.
        if (slim && ImplantPreview.slim == null) {
            ImplantPreview.slim = new PlayerModel<>(models.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        }
        if (!slim && wide == null) {
            wide = new PlayerModel<>(models.bakeLayer(ModelLayers.PLAYER), false);
        }
        PlayerModel<?> model = slim ? ImplantPreview.slim : wide;
        for (ModelPart p : new ModelPart[]{ model.rightArm, model.leftArm, model.rightSleeve, model.leftSleeve })
            p.resetPose();
        // Pins arms and sleeves of both shapes to one shoulder height, so switching between slim
        // and wide skins does not shift the preview.
        model.rightArm.y = model.leftArm.y = model.rightSleeve.y = model.leftSleeve.y = 2.0F;
        return model;
    }

    /**
     * The head with one eye layout's layer drawn on it, drag-rotatable like the rest.
     * The eye side is the viewer's optic eye, or {@code 0} without a player.
     */
    static void head(GuiGraphics graphics, EyeLayout layout, EyeLayout.Overlay overlay,
                     int overlayColor, float cx, float cy, float scale,
                     float yaw, float pitch, float now) {
        var pose = graphics.pose();
        pose.pushPose();
        // z 150 lifts the model in front of the GUI, and the negative z scale flips depth for
        // screen space. Yaw turns the model about its own vertical axis, and pitch then tilts the
        // result.
        pose.translate(cx, cy, 150.0F);
        pose.scale(scale, scale, -scale);
        pose.mulPose(Axis.XP.rotationDegrees(-pitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        // Applied after both rotations, so the offset turns with the head and the drag pivot stays
        // at (cx, cy).
        pose.translate(0.0F, 0.25F, 0.0F);

        // Entity lighting is set for this draw, and 3-D item lighting is restored after the flush.
        Lighting.setupForEntityInInventory();
        var buffers = graphics.bufferSource();
        // Translucent, so the see-through pixels of the hat layer blend over the head.
        RenderType skin = RenderType.entityTranslucent(skin().texture());
        ModelPart head = part("head");
        head.render(pose, buffers.getBuffer(skin), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        part("hat").render(pose, buffers.getBuffer(skin), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);

        // The eye layer is drawn in the head's own space.
        head.translateAndRotate(pose);
        LocalPlayer viewer = Minecraft.getInstance().player;
        int side = viewer == null ? 0 : EyeLayout.opticEye(viewer);
        Scanner.EyeLayer.draw(pose, buffers, layout, side, overlay, overlayColor, now);
        // Batched vertices are only drawn here. Flushing after the lighting reset would light them
        // with item lighting instead.
        graphics.flush();

        Lighting.setupFor3DItems();
        pose.popPose();
    }

    /** The yaw a preview starts at for each implant. */
    static float defaultYaw(String implant) {
        // Sandevistan starts turned half round. The left-arm launcher turns the opposite way to
        // the right-arm implants.
        return implant.equals("sandevistan") ? 180.0F
                : implant.equals("projectile_launch_system") ? -35.0F : 35.0F;
    }

    /** The chosen monowire wire colour, or {@code -1} when none is set. */
    private static int wire(ImplantColors colors) {
        Integer wire = colors.get("monowire", "wire");
        // -1 marks that no wire colour is chosen.
        return wire == null ? -1 : wire;
    }

    /**
     * Draws {@code implant} alone at doll scale, turned by {@code yaw} and
     * {@code pitch}.
     *
     * @param deploySeconds a Deploy preset's time since it fired
     */
    static void render(GuiGraphics graphics, String implant, ImplantColors colors,
                       float cx, float cy, float scale, float yaw, float pitch,
                       float deploySeconds) {
        // Resolved from the colours passed in, not from any player's data.
        ResourceLocation texture = ImplantTint.texture(colors, implant);
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(cx, cy, 150.0F);
        pose.scale(scale, scale, -scale);
        pose.mulPose(Axis.XP.rotationDegrees(-pitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));

        // Offsets each subject into frame.
        switch (implant) {
            case "sandevistan" -> pose.translate(0.0F, -0.4375F, 0.0F);
            case "projectile_launch_system" -> pose.translate(-0.375F, -0.5625F, 0.0F);
            // The translate happens in the shrunk space: -0.75 moves 0.75 × 0.55 = 0.4125 units.
            case "cyber_limbs" -> {
                pose.scale(0.55F, 0.55F, 0.55F);
                pose.translate(0.0F, -0.75F, 0.0F);
            }
            default -> pose.translate(0.375F, -0.5625F, 0.0F);
        }

        // Arm previews are drawn at two-thirds scale about the shoulder.
        if (PreviewDeploy.clip(implant, HumanoidArm.RIGHT) != null
                || implant.equals("gorilla_arms") || implant.equals("extendo_grip")) {
            // Scales about a fixed point: translate to it, scale, translate back. For the default
            // case the earlier (0.375, -0.5625) offset is undone here, so the pivot is the drag
            // centre at (cx, cy) and the arm shrinks toward it. The signs flip for the left-worn
            // launcher.
            pose.translate(implant.equals("projectile_launch_system") ? 0.375F : -0.375F, 0.5625F, 0.0F);
            pose.scale(0.66F, 0.66F, 0.66F);
            pose.translate(implant.equals("projectile_launch_system") ? -0.375F : 0.375F, -0.5625F, 0.0F);
        }

        Lighting.setupForEntityInInventory();
        var buffers = graphics.bufferSource();
        int light = LightTexture.FULL_BRIGHT;
        var skin = skin();
        // Slim skins get the slim model, so arm width matches the skin texture.
        boolean slim = skin.model() == net.minecraft.client.resources.PlayerSkin.Model.SLIM;
        ResourceLocation skinTexture = skin.texture();
        // The launcher is worn on the left arm, every other arm implant on the right.
        net.minecraft.world.entity.HumanoidArm arm = implant.equals("projectile_launch_system")
                ? net.minecraft.world.entity.HumanoidArm.LEFT
                : net.minecraft.world.entity.HumanoidArm.RIGHT;
        // The clip is looked up for the arm the implant is worn on.
        String clip = PreviewDeploy.clip(implant, arm);
        java.util.function.Function<String, CyberwareRig.Transform> deployed =
                clip == null ? null : PreviewDeploy.pose(clip, deploySeconds);
        // Without a clip, or when no pose comes back for it, every bone gets the identity
        // transform.
        java.util.function.Function<String, CyberwareRig.Transform> animation =
                deployed != null
                ? deployed
                : name -> CyberwareRig.Transform.IDENTITY;
        // arms() resets the shared arm parts, so no pose from an earlier preview leaks in.
        PlayerModel<?> arms = arms(slim);
        switch (implant) {
            case "mantis_blades" -> MantisRenderer.previewArm(arms.rightArm, arms.rightSleeve, slim, pose,
                    buffers, texture, skinTexture, animation, light);
            case "gorilla_arms" -> GorillaArmRenderer.previewArm(arms.rightArm, slim,
                    pose, buffers, texture, skinTexture, light);
            case "sandevistan" -> SandevistanLayer.preview(part("body"), part("head"), pose, buffers, texture, light);
            case "projectile_launch_system" -> LauncherRenderer.previewArm(arms.leftArm, arms.leftSleeve, slim,
                    pose, buffers, texture, skinTexture, animation, light);
            case "extendo_grip" -> ExtendoRenderer.previewArm(arms.rightArm, arms.rightSleeve,
                    pose, buffers, texture, skinTexture, deploySeconds, light);
            case "monowire" -> MonowireWristRenderer.previewArm(arms.rightArm, arms.rightSleeve, slim,
                    pose, buffers, texture, skinTexture, animation, light,
                    new Vec3(cx, cy, 150.0), wire(colors));
            case "cyber_limbs" -> CyberLimbRenderer.preview(mannequin(), pose, buffers, texture, light);
            // Any other implant draws nothing, but lighting and the pose stack are still restored
            // below.
            default -> { }
        }

        // Flushed before the lighting reset, for the same reason as in head().
        graphics.flush();
        Lighting.setupFor3DItems();
        pose.popPose();
    }

}
