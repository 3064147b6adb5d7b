// Stand-in for the host class net.minecraft.server.level.ServerPlayer: a logged-in player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private Entity camera = this;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public Entity getCamera() { return camera; }
    public void setCamera(Entity entity) { camera = entity == null ? this : entity; }
    public PlayerAdvancements getAdvancements() { return advancements; }
    /**
     * Plays nothing, unlike Minecraft, which sends this sound to this player's client alone.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, getPermissionLevel(), getGameProfile().getName());
    }

    // One player tick, with NeoForge's PlayerTickEvent before and after.
    public void doTick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
