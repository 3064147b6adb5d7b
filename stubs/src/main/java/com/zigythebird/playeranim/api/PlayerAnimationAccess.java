// Stand-in for the host class com.zigythebird.playeranim.api.PlayerAnimationAccess (not served by any registry).
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranim.animation.PlayerAnimManager;
import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import it.unimi.dsi.fastutil.Pair;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAnimManager> MANAGERS = new WeakHashMap<>();
    private static final Map<AbstractClientPlayer, Map<ResourceLocation, IAnimation>> LAYERS = new WeakHashMap<>();

    public static PlayerAnimManager getPlayerAnimManager(AbstractClientPlayer player) {
        return MANAGERS.computeIfAbsent(player, p -> {
            PlayerAnimManager manager = new PlayerAnimManager();
            Map<ResourceLocation, IAnimation> byId = new HashMap<>();
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.factories.forEach((id, entry) -> {
                IAnimation layer = entry.factory().apply(p);
                byId.put(id, layer);
                manager.getLayers().add(Pair.of(entry.priority(), layer));
            });
            LAYERS.put(p, byId);
            return manager;
        });
    }

    public static IAnimation getPlayerAnimationLayer(AbstractClientPlayer player, ResourceLocation id) { getPlayerAnimManager(player); return LAYERS.get(player).get(id); }
}
