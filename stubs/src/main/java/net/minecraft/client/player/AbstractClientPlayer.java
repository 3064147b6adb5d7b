// Stand-in for the host class net.minecraft.client.player.AbstractClientPlayer (not served by any registry): a client-side player with skin and cloak/elytra pose;
// implements IAnimatedPlayer as PlayerAnimationLib's mixin makes it do.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import com.zigythebird.playeranim.accessors.IAnimatedPlayer;
import com.zigythebird.playeranim.animation.AnimationProcessor;
import com.zigythebird.playeranim.animation.PlayerAnimManager;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player implements IAnimatedPlayer {
    private final AnimationProcessor animProcessor = new AnimationProcessor();
    public float elytraRotX, elytraRotY, elytraRotZ;
    public double xCloakO, yCloakO, zCloakO, xCloak, yCloak, zCloak;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, BlockPos.ZERO, 0.0F, profile); }
    @Override public PlayerAnimManager playerAnimLib$getAnimManager() { return PlayerAnimationAccess.getPlayerAnimManager(this); }
    @Override public AnimationProcessor playerAnimLib$getAnimProcessor() { return animProcessor; }
    /**
     * This stub looks the entry up on every call and gives null when there is no connection, while
     * vanilla keeps the first entry it finds in a field.
     */
    protected PlayerInfo getPlayerInfo() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }
    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }
}
