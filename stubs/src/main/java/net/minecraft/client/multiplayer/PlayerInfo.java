// Stand-in for the host class net.minecraft.client.multiplayer.PlayerInfo (not served by any registry): a tab-list entry with profile and skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile, boolean secureChat) { this.profile = profile; }
    public GameProfile getProfile() { return profile; }
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.getId()); }
}
