package com.norlatix.client.cyberware;

import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;

/**
 * The deploy animation that the canvas previews.
 *
 * <p>The preview plays the clip that is already in the pack for the implant.
 */
public final class PreviewDeploy {

    /**
     * The deploy clip for this implant and arm, or null if the implant has
     * none.
     */
    public static String clip(String implant, HumanoidArm side) {
        return switch (implant) {
            case "mantis_blades" -> side == HumanoidArm.LEFT
                    ? "mantis_deploy_left" : "mantis_deploy_right";
            case "projectile_launch_system" -> "launcher_deploy";
            case "monowire" -> "monowire_draw_alone";
            default -> null;
        };
    }

    /**
     * One entry per clip name; a new playhead replaces that clip's entry, so the map never holds
     * more than one sample per clip.
     */
    private static final Map<String, Sample> CACHE = new HashMap<>();

    // The player being previewed and when its clip started; only set while
    // [#during] runs its render.
    private static AbstractClientPlayer previewed;
    private static long since;

    /**
     * The last lookup for a clip, with the playhead it was taken at, so an
     * unchanged playhead reuses the same function.
     */
    private record Sample(float seconds, Function<String, CyberwareRig.Transform> pose) {}

    /** Preview these animations at this playhead. */
    public static Function<String, CyberwareRig.Transform> pose(String clip, float seconds) {
        Animation animation = PlayerAnimResources.getAnimationOptional(ResourceLocation.fromNamespaceAndPath(
                "norlatix", clip)).orElse(null);
        if (animation == null) {
            return null;
        }
        // Keep the playhead inside the clip; its length is in ticks, 20 per second.
        float t = Math.clamp(seconds, 0f, animation.length() / 20f - 0.001f);
        Sample cached = CACHE.get(clip);
        // Frames rendered within 0.1 ms of the cached playhead, or held at a clamped end, reuse
        // the stored function instead of sampling again.
        if (cached != null && Math.abs(cached.seconds - t) < 1e-4f) {
            return cached.pose;
        }
        Function<String, CyberwareRig.Transform> pose =
                HardwareItemGeometry.pose(animation, t, animation.boneAnimations().keySet());
        CACHE.put(clip, new Sample(t, pose));
        return pose;
    }

    /**
     * Run a preview render with this player's clip deploying. Nests by
     * restoring whatever was deploying before.
     */
    public static void during(AbstractClientPlayer player, long startMillis, Runnable render) {
        // Saving the outer values and restoring them in finally means a nested call, or a render
        // that throws, puts back whatever was previewing before.
        AbstractClientPlayer outer = previewed;
        long outerSince = since;
        previewed = player;
        since = startMillis;
        try {
            render.run();
        } finally {
            previewed = outer;
            since = outerSince;
        }
    }

    /**
     * The playhead right now for this player, or -1 if it is not being
     * previewed.
     */
    public static float seconds(AbstractClientPlayer player) {
        // Matches by identity, not equality. The result is elapsed wall-clock seconds since
        // startMillis, and -1 is the sentinel for any other player.
        return previewed != null && player == previewed ? (System.currentTimeMillis() - since) / 1000f : -1f;
    }

    /**
     * [#pose] for this implant's clip, named for the renderer under
     * [#during], or null to fall back.
     */
    public static CyberwareRig.Transform transform(AbstractClientPlayer player, String implant, HumanoidArm side, String bone) {
        // Only the player inside during gets a preview transform; every other player renders
        // normally.
        if (previewed == null || player != previewed) {
            return null;
        }
        String clip = clip(implant, side);
        // An implant with no clip, or a clip missing from the loaded animations, gives null, which
        // the renderer treats as "use the normal pose".
        Function<String, CyberwareRig.Transform> pose = clip == null
                ? null : pose(clip, (System.currentTimeMillis() - since) / 1000f);
        return pose == null ? null : pose.apply(bone);
    }
}
