// Stand-in for the host class com.zigythebird.playeranim.animation.PlayerAnimResources (not served by any registry).
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.Animation;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class PlayerAnimResources {
    public static final Map<ResourceLocation, Animation> ANIMATIONS = new HashMap<>();

    public static boolean hasAnimation(ResourceLocation id) { return ANIMATIONS.containsKey(id); }
    public static Optional<Animation> getAnimationOptional(ResourceLocation id) { return Optional.ofNullable(ANIMATIONS.get(id)); }
}
