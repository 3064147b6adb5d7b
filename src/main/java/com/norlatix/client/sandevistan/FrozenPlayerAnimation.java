/*
 * Snapshots a player's animation layer stack at a tick delta so an afterimage can replay that pose
 * later. capture advances the player's animation processor, gathers bone names from a fixed list
 * plus every controller's bones, then records each active layer. Each bone's transform is probed
 * with all-zero and all-one inputs and stored as an offset and a per-component factor. Replaying
 * computes offset plus factor times input for each component. layer looks up a stored snapshot on
 * an AfterimagePlayerEntity by controller class name.
 */
package com.norlatix.client.sandevistan;

import com.norlatix.mixin.client.AnimationControllerAccessor;
import com.zigythebird.playeranim.accessors.IAnimatedPlayer;
import com.zigythebird.playeranim.animation.PlayerAnimManager;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import it.unimi.dsi.fastutil.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Player animation layer stack frozen at the afterimage's sample instant.
 */
public final class FrozenPlayerAnimation {
    /**
     * Per-bone transforms of one layer, sampled at two inputs so the affine
     * coefficients the controller produced at capture time can be replayed.
     */
    public record Layer(
        int priority,
        String type,
        Map<String, BoneTransform> bones,
        Map<String, BoneTransform> rawBones
    ) implements IAnimation {
        /**
         * Map.copyOf stores immutable copies and throws on null keys or values.
         */
        public Layer {
            bones = Map.copyOf(bones);
            rawBones = Map.copyOf(rawBones);
        }

        @Override
        public boolean isActive() {
            // A frozen snapshot always reports active so it is never skipped when replayed.
            return true;
        }

        @Override
        public PlayerAnimBone get3DTransform(PlayerAnimBone bone) {
            // Bones that were not captured pass through unchanged.
            BoneTransform transform = bones.get(bone.getName());
            return transform == null ? bone : transform.apply(bone);
        }

        /**
         * rawBones is empty unless the layer was an AnimationController, in which case every bone
         * passes through unchanged here.
         */
        public PlayerAnimBone raw(PlayerAnimBone bone) {
            BoneTransform transform = rawBones.get(bone.getName());
            return transform == null ? bone : transform.apply(bone);
        }

        static Layer capture(
            int priority,
            IAnimation animation,
            Collection<String> names
        ) {
            HashMap<String, BoneTransform> bones = new HashMap<>();
            HashMap<String, BoneTransform> raw = new HashMap<>();
            for (String name : names) {
                bones.put(name, BoneTransform.capture(
                    name,
                    animation::get3DTransform
                ));
                // Only AnimationController exposes get3DTransformRaw, so raw samples are taken
                // just for those layers.
                if (animation instanceof AnimationController controller)
                    raw.put(name, BoneTransform.capture(
                        name,
                        controller::get3DTransformRaw
                    ));
            }
            return new Layer(
                priority,
                animation.getClass().getName(),
                bones,
                raw
            );
        }
    }

    public record BoneTransform(Values offset, Values factor) {
        public static BoneTransform capture(
            String name,
            UnaryOperator<PlayerAnimBone> transform
        ) {
            // Offset is the output for zero input, factor is output at one minus output at zero.
            // Example: rotX 0 gives 0.5 and 1 gives 2.5, so offset 0.5 and factor 2, and input 0.3
            // replays as 0.5 + 2 × 0.3 = 1.1. Replay matches the live transform only where each
            // component depends affinely on that component alone.
            Values zero = Values.of(transform.apply(Values.ZERO.bone(name)));
            Values one = Values.of(transform.apply(Values.ONE.bone(name)));
            return new BoneTransform(zero, one.subtract(zero));
        }

        /**
         * Mutates the given bone in place and returns the same instance.
         */
        public PlayerAnimBone apply(PlayerAnimBone b) {
            b.positionX = offset.x + factor.x * b.positionX;
            b.positionY = offset.y + factor.y * b.positionY;
            b.positionZ = offset.z + factor.z * b.positionZ;
            b.rotX = offset.rx + factor.rx * b.rotX;
            b.rotY = offset.ry + factor.ry * b.rotY;
            b.rotZ = offset.rz + factor.rz * b.rotZ;
            b.scaleX = offset.sx + factor.sx * b.scaleX;
            b.scaleY = offset.sy + factor.sy * b.scaleY;
            b.scaleZ = offset.sz + factor.sz * b.scaleZ;
            b.bend = offset.bend + factor.bend * b.bend;
            return b;
        }
    }

    public record Values(float x, float y, float z, float rx, float ry,
        float rz, float sx, float sy, float sz, float bend) {
        /**
         * ZERO and ONE serve as the two probe inputs in BoneTransform.capture.
         */
        static final Values ZERO = new Values(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        static final Values ONE = new Values(1, 1, 1, 1, 1, 1, 1, 1, 1, 1);

        static Values of(PlayerAnimBone b) {
            return new Values(
                b.positionX,
                b.positionY,
                b.positionZ,
                b.rotX,
                b.rotY,
                b.rotZ,
                b.scaleX,
                b.scaleY,
                b.scaleZ,
                b.bend
            );
        }

        /**
         * Builds a fresh bone through its setters so each probe starts from known values.
         */
        PlayerAnimBone bone(String name) {
            PlayerAnimBone b = new PlayerAnimBone(name);
            b.updatePosition(x, y, z);
            b.updateRotation(rx, ry, rz);
            b.setScaleX(sx);
            b.setScaleY(sy);
            b.setScaleZ(sz);
            b.setBend(bend);
            return b;
        }

        Values subtract(Values v) {
            return new Values(
                x - v.x,
                y - v.y,
                z - v.z,
                rx - v.rx,
                ry - v.ry,
                rz - v.rz,
                sx - v.sx,
                sy - v.sy,
                sz - v.sz,
                bend - v.bend
            );
        }
    }

    /**
     * handleAnimations runs first so every layer reflects this tickDelta before sampling.
     */
    static List<Layer> capture(AbstractClientPlayer player, float tickDelta) {
        ((IAnimatedPlayer) player).playerAnimLib$getAnimProcessor()
            .handleAnimations(tickDelta, false);
        PlayerAnimManager manager =
            PlayerAnimationAccess.getPlayerAnimManager(player);
        // HashSet removes duplicates when controller bone names are added to these base names.
        HashSet<String> names = new HashSet<>(List.of(
            "body",
            "head",
            "torso",
            "right_arm",
            "left_arm",
            "right_leg",
            "left_leg",
            "right_item",
            "left_item"
        ));
        // The first pass reads bones from every controller, active or not, so each captured layer
        // samples the same union of names.
        for (Pair<Integer, IAnimation> entry : manager.getLayers())
            if (entry.right()
                instanceof AnimationController controller) {
                AnimationControllerAccessor access =
                    (AnimationControllerAccessor) controller;
                names.addAll(access.chrome$registeredBones().keySet());
                names.addAll(access.chrome$activeBones().keySet());
            }
        ArrayList<Layer> layers = new ArrayList<>();
        for (Pair<Integer, IAnimation> entry : manager.getLayers()) {
            IAnimation animation = entry.right();
            // Inactive layers are left out; each captured layer keeps its manager priority from
            // entry.left.
            if (!animation.isActive()) continue;
            layers.add(Layer.capture(
                entry.left(),
                animation,
                names
            ));
        }
        // Returns an immutable copy.
        return List.copyOf(layers);
    }

    public static Layer layer(
        AbstractClientPlayer player,
        Class<?> controllerType
    ) {
        // Returns null when the player is not an AfterimagePlayerEntity or no layer matches; with
        // several matches, the first in list order wins.
        return player instanceof AfterimagePlayerEntity echo
            ? echo.animations.stream()
                .filter(l -> l.type().equals(controllerType.getName()))
                .findFirst()
                .orElse(null)
            : null;
    }
}
