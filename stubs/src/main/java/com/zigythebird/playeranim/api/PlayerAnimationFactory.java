// Stand-in for the host class com.zigythebird.playeranim.api.PlayerAnimationFactory (not served by any registry).
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public class PlayerAnimationFactory {
    public static final PlayerAnimationFactory ANIMATION_DATA_FACTORY = new PlayerAnimationFactory();
    public final Map<ResourceLocation, Entry> factories = new LinkedHashMap<>();

    public void registerFactory(ResourceLocation id, int priority, Function<AbstractClientPlayer, IAnimation> factory) { factories.put(id, new Entry(priority, factory)); }

    public record Entry(int priority, Function<AbstractClientPlayer, IAnimation> factory) {}
}
