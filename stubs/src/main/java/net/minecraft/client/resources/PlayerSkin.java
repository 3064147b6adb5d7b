// Stand-in for the host class net.minecraft.client.resources.PlayerSkin (not served by any registry): a skin texture and arm model.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model { SLIM, WIDE }
}
