/*
 * capture is called with the model and pose stack during rendering; it walks each present limb's
 * cubes, converts them to world-space oriented boxes, and stores them in a cache keyed weakly by
 * player. get returns that list. Missing parts get no box, and arm and leg cubes are split 9 model
 * units from their minY edge into a limb box and a hand or foot box. Head and body cubes are never
 * split.
 */
package com.norlatix.client.body;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbState;
import com.norlatix.body.hitbox.BodyBox;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Caches per-player oriented body-part boxes built from the rendered model's
 * cubes and pose.  A sample stays valid within one tick of its capture while
 * the player's missing-limb mask is unchanged.
 */
public final class RenderedBodyHitboxes {
    private record Sample(int tick, int mask, List<BodyBox> boxes) {
    }

    private static final Map<Player, Sample> CACHE = new WeakHashMap<>();

    public static List<BodyBox> get(Player player) {
        Sample sample = CACHE.get(player);
        // Returns null, leaving the caller to fall back, when there is no sample, when the sample
        // is more than one tick away from the current tick count, or when the missing-limb mask
        // has changed since capture.
        return sample != null && Math.abs(player.tickCount - sample.tick) <= 1
                && sample.mask == LimbAttachments.functional(player).missingMask()
                ? sample.boxes : null;
    }

    public static void capture(Player player, HumanoidModel<?> model, PoseStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // Skipped while any screen is open or when the player is not in the client's current
        // level, so those draws do not replace the sample.
        if (mc.screen != null || mc.level != player.level()) return;
        LimbState state = LimbAttachments.functional(player);
        // The pose matrices are relative to the camera, so the camera position is added back later
        // to get world coordinates.
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        List<BodyBox> boxes = new ArrayList<>();
        add(boxes, state, model.head, BodyPart.HEAD, null, stack, camera);
        add(boxes, state, model.body, BodyPart.BODY, null, stack, camera);
        add(boxes, state, model.leftArm, BodyPart.LEFT_ARM, BodyPart.LEFT_HAND, stack, camera);
        add(boxes, state, model.rightArm, BodyPart.RIGHT_ARM, BodyPart.RIGHT_HAND, stack, camera);
        add(boxes, state, model.leftLeg, BodyPart.LEFT_LEG, BodyPart.LEFT_FOOT, stack, camera);
        add(boxes, state, model.rightLeg, BodyPart.RIGHT_LEG, BodyPart.RIGHT_FOOT, stack, camera);
        CACHE.put(player, new Sample(player.tickCount, state.missingMask(), List.copyOf(boxes)));
    }

    private static void add(List<BodyBox> boxes, LimbState state, ModelPart model,
            BodyPart part, BodyPart end, PoseStack stack, Vec3 camera) {
        if (state.isMissing(part)) return;
        model.visit(stack, (pose, path, index, cube) -> {
            // Splits each cube 9 units past minY. Example: a cube from -2 to 10 splits at 7,
            // giving a limb box from -2 to 7 and a hand box from 7 to 10. A cube 9 units tall or
            // less splits at maxY, so its hand or foot box, if that part is present, has zero
            // height.
            float boundary = Math.min(cube.maxY, cube.minY + 9f);
            box(boxes, part, cube, cube.minY, end == null ? cube.maxY : boundary,
                    pose.pose(), camera);
            if (end != null && !state.isMissing(end))
                box(boxes, end, cube, boundary, cube.maxY, pose.pose(), camera);
        });
    }

    private static void box(List<BodyBox> boxes, BodyPart part, ModelPart.Cube cube,
            float minY, float maxY, Matrix4f matrix, Vec3 camera) {
        // Model units are 1/16 block; averaging the two bounds and dividing by 16 gives the
        // division by 32.
        Vector3f center = matrix.transformPosition(new Vector3f((cube.minX + cube.maxX)
                / 32f, (minY + maxY) / 32f, (cube.minZ + cube.maxZ) / 32f));
        Vector3f x = matrix.transformDirection(new Vector3f(1f, 0f, 0f));
        Vector3f y = matrix.transformDirection(new Vector3f(0f, 1f, 0f));
        Vector3f z = matrix.transformDirection(new Vector3f(0f, 0f, 1f));
        // Axis lengths carry any scale in the matrix, so each half-extent is the side length times
        // the axis length over 32 (16 units per block, halved). Example: a 4-unit side at scale 1
        // gives 0.125 blocks.
        boxes.add(new BodyBox(part, camera.add(center.x, center.y, center.z),
                vec(x), vec(y), vec(z),
                new Vec3((cube.maxX - cube.minX) * x.length() / 32f,
                        (maxY - minY) * y.length() / 32f,
                        (cube.maxZ - cube.minZ) * z.length() / 32f)));
    }

    private static Vec3 vec(Vector3f vector) {
        return new Vec3(vector.x, vector.y, vector.z);
    }
}
