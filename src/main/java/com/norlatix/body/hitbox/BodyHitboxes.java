/*
 * Builds a player's hit-detection boxes from its pose, skipping parts the limb state marks
 * missing. boxes() prefers a client-installed supplier. Otherwise it derives walk phase, body yaw,
 * head yaw and pitch from the player. It then calls the private build with lowerRoot false,
 * because the root passed in is already lowered by modelDrop. The public build lowers the root
 * itself from the state. raycast() takes the current-tick pose (partialTick 1) and returns the
 * nearest box hit.
 */
package com.norlatix.body.hitbox;

import com.norlatix.body.BodyGeometry;
import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbRegrowth;
import com.norlatix.body.LimbState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;

/**
 * Rebuilds the humanoid model's part pivots as oriented boxes for hit detection. Animation angles
 * come from the walk animation, the vertical drop from {@link com.norlatix.body.BodyGeometry}.
 */
public final class BodyHitboxes {

    /** Scale applied to the part boxes and pivots. */
    public static final double SKIN_SCALE = 60.0 / 64.0;

    /** Client-side supplier of posed hitboxes; a null result falls back to the computed boxes. */
    public static Function<Player, List<BodyBox>> clientBoxes;

    public static double modelDrop(Player player) {
        return BodyGeometry.drop(player);
    }

    public static List<BodyBox> boxes(Player player, float partialTick) {
        // Only the client consults the supplier; the server always computes the boxes.
        if (player.level().isClientSide() && clientBoxes != null) {
            List<BodyBox> posed = clientBoxes.apply(player);
            if (posed != null) return posed;
        }
        double walk = player.walkAnimation.position(partialTick) * 0.6662;
        // Swing amplitude is capped at 1 however fast the walk animation runs.
        double amount = Math.min(1, player.walkAnimation.speed(partialTick));
        // Body yaw is interpolated between the previous and current tick. The head angle is
        // relative to the body and wrapped into -180..180 degrees before conversion to radians.
        double yaw = Math.toRadians(-Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot));
        double head = Math.toRadians(-Mth.wrapDegrees(player.getYHeadRot() - player.yBodyRot));
        double pitch = Math.toRadians(-player.getXRot());
        // The position is already lowered by modelDrop, so build must not lower it again.
        return build(
                LimbAttachments.functional(player),
                player.position().add(0, -modelDrop(player), 0),
                yaw,
                head,
                pitch,
                player.getScale(),
                walk,
                amount,
                player.isCrouching(),
                player.isPassenger(),
                player.isVisuallySwimming() || player.isFallFlying(),
                false);
    }

    /**
     * For callers holding an unlowered position: the drop comes from the state alone with no
     * regrowth in progress, scaled by the player scale.
     */
    public static List<BodyBox> build(LimbState state, Vec3 root, double yaw, double head, double pitch,
                                      double scale, double walkPosition, double walkSpeed,
                                      boolean crouching, boolean riding, boolean horizontal) {
        return build(state, root, yaw, head, pitch, scale, walkPosition, walkSpeed, crouching, riding, horizontal,
                true);
    }

    private static List<BodyBox> build(LimbState state, Vec3 root, double yaw, double head, double pitch,
                                       double scale, double walkPosition, double walkSpeed,
                                       boolean crouching, boolean riding, boolean horizontal, boolean lowerRoot) {
        double drop = lowerRoot ? BodyGeometry.drop(state, LimbRegrowth.NONE, riding) * scale : 0;
        Vec3 anchor = root.add(0, -drop, 0);
        double size = scale * SKIN_SCALE;
        // base carries yaw plus a quarter turn about X when swimming or flying. forward adds a
        // -0.5 rad crouch tilt for torso and arms; legs and head build on base, so they don't
        // lean. hang lowers the shoulder and hip pivots by 0.2 size while crouching.
        Quaterniond base = new Quaterniond().rotationY(yaw);
        if (horizontal) base.rotateX(Math.PI / 2);
        Quaterniond forward = new Quaterniond(base).rotateX(crouching ? -0.5 : 0);
        double hang = crouching ? 0.2 : 0;
        List<BodyBox> boxes = new ArrayList<>();

        // The torso pivots at shoulder height 1.5 size and is centred 0.375 below it, so unrotated
        // it spans 1.5 down to 0.75 size, which is hip height.
        add(boxes, state, BodyPart.BODY, anchor.add(BodyBox.transform(base, new Vec3(0, (1.5 - hang) * size, 0))), forward,
                new Vec3(0, -0.375, 0), new Vec3(0.25, 0.375, 0.125), size);
        var skull = new Quaterniond(base).rotateY(head).rotateX(pitch);
        add(boxes, state, BodyPart.HEAD, anchor.add(BodyBox.transform(base, new Vec3(0, (1.5 - hang) * size, 0))), skull,
                new Vec3(0, 0.25, 0), new Vec3(0.25, 0.25, 0.25), size);

        // side is +1 for left and -1 for right. Arms use a phase offset of PI on the right and
        // legs on the left, so each arm swings opposite the leg on its own side. Legs swing with
        // 1.4 times the amplitude.
        for (boolean right : new boolean[]{false, true}) {
            double side = right ? -1 : 1;
            var arm = new Quaterniond(forward).rotateX(-Math.cos(walkPosition + (right ? Math.PI : 0)) * walkSpeed);
            Vec3 shoulder = anchor.add(BodyBox.transform(base, new Vec3(side * 0.375 * size, (1.5 - hang) * size, 0)));
            add(boxes, state, right ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM, shoulder, arm,
                    new Vec3(0, -0.28125, 0), new Vec3(0.125, 0.28125, 0.125), size);
            // The hand shares the arm's pivot and rotation. The arm covers 0 to 0.5625 below the
            // pivot and the hand 0.5625 to 0.75, so together they reach 0.75 size. Leg and foot
            // below split the same way.
            add(boxes, state, right ? BodyPart.RIGHT_HAND : BodyPart.LEFT_HAND, shoulder, arm,
                    new Vec3(0, -0.65625, 0), new Vec3(0.125, 0.09375, 0.125), size);

            var leg = new Quaterniond(base).rotateX(-Math.cos(walkPosition + (right ? 0 : Math.PI)) * 1.4 * walkSpeed);
            // Hips sit 1.9/16 size to each side at 0.75 size high, so an upright leg plus foot
            // ends at the anchor.
            Vec3 hip = anchor.add(BodyBox.transform(base, new Vec3(side * 1.9 / 16.0 * size, (0.75 - hang) * size, 0)));
            add(boxes, state, right ? BodyPart.RIGHT_LEG : BodyPart.LEFT_LEG, hip, leg,
                    new Vec3(0, -0.28125, 0), new Vec3(0.125, 0.28125, 0.125), size);
            add(boxes, state, right ? BodyPart.RIGHT_FOOT : BodyPart.LEFT_FOOT, hip, leg,
                    new Vec3(0, -0.65625, 0), new Vec3(0.125, 0.09375, 0.125), size);
        }
        return boxes;
    }

    private static void add(List<BodyBox> boxes, LimbState state, BodyPart part, Vec3 pivot,
                            Quaterniond rotation, Vec3 localCenter, Vec3 halfExtent, double scale) {
        // No box means the part cannot be hit. LimbState marks a missing part's whole subtree, so
        // a missing arm drops its hand too.
        if (state.isMissing(part)) return;
        // The local centre offset is rotated and added to the pivot; both the offset and the
        // half-extents are multiplied by size.
        boxes.add(BodyBox.rotated(part, pivot.add(BodyBox.transform(rotation, localCenter.scale(scale))), rotation,
                halfExtent.scale(scale)));
    }

    public static Optional<BodyBox.Hit> raycast(Player player, Vec3 start, Vec3 end, double padding) {
        return BodyBox.nearest(boxes(player, 1), start, end, padding);
    }
}
