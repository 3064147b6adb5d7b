// Stand-in for the host class net.minecraft.client.resources.DefaultPlayerSkin (not served by any registry): the default skin for a player id.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    public static PlayerSkin get(UUID id) {
        // Only two skins here; the game picks from a larger default set.
        boolean slim = (id.hashCode() & 1) == 1;
        return new PlayerSkin(ResourceLocation.withDefaultNamespace(slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png"),
                slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }
}
