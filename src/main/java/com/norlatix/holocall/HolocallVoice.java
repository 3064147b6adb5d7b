package com.norlatix.holocall;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.JoinGroupEvent;
import de.maxhenkel.voicechat.api.events.LeaveGroupEvent;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Simple Voice Chat plugin for holocalls: the two parties of a call share a
 * hidden voice group, and leaving that group or joining another one hangs up.
 */
@ForgeVoicechatPlugin
public final class HolocallVoice implements VoicechatPlugin {

    /**
     * Both parties of a call map to the same Group instance.
     */
    private static final Map<UUID, Group> GROUPS = new HashMap<>();

    private static VoicechatServerApi api;

    @Override
    public String getPluginId() {
        return "norlatix";
    }

    @Override
    public void registerEvents(EventRegistration events) {
        // api is null while the voice server is not running. connect, disconnect and rejoin then
        // do nothing.
        events.registerEvent(VoicechatServerStartedEvent.class, e -> api = e.getVoicechat());
        events.registerEvent(VoicechatServerStoppedEvent.class, e -> api = null);
        // A player who connects to voice chat is put back into their call's
        // group.
        events.registerEvent(PlayerConnectedEvent.class,
                e -> onServer(e.getConnection(), HolocallVoice::rejoin));

        // Joining any other group, or leaving the call's group, ends the call.
        events.registerEvent(JoinGroupEvent.class, e -> {
            // The group id is read here, before the action is handed to the server thread.
            UUID joined = e.getGroup().getId();
            onServer(e.getConnection(), player -> {
                Group call = GROUPS.get(player.getUUID());
                // rejoin moving a player into their own call group also fires this event. The id
                // comparison keeps that from hanging up.
                if (call != null && !call.getId().equals(joined)) {
                    Holocall.hangUp(player, false);
                }
            });
        });
        events.registerEvent(LeaveGroupEvent.class, e -> {
            Group left = e.getGroup();
            // The event can carry no group. Nothing is done in that case.
            if (left == null) {
                return;
            }
            onServer(e.getConnection(), player -> {
                Group call = GROUPS.get(player.getUUID());
                if (call != null && call.getId().equals(left.getId())) {
                    Holocall.hangUp(player, false);
                }
            });
        });
    }

    /** Opens the line between the two, by putting them in one group. */
    static void connect(ServerPlayer caller, ServerPlayer target) {
        if (api == null) {
            return;
        }
        Group group = api.groupBuilder()
                .setName("Holocall")
                // Hidden group with a random password nobody is told.
                .setPassword(UUID.randomUUID().toString())
                .setType(Group.Type.NORMAL)
                .setHidden(true)
                .setPersistent(false)
                .build();
        GROUPS.put(caller.getUUID(), group);
        GROUPS.put(target.getUUID(), group);
        rejoin(caller);
        rejoin(target);
    }

    /** Forgets the player's call group and takes them out of it if they are
     *  still in it. */
    static void disconnect(UUID player) {
        Group group = GROUPS.remove(player);
        if (group == null || api == null) {
            return;
        }
        VoicechatConnection connection = api.getConnectionOf(player);
        if (connection != null && in(connection, group)) {
            // Only cleared if the player is still in this call's group. A player who has since
            // moved to another group is left there.
            connection.setGroup(null);
        }
    }

    private static void rejoin(ServerPlayer player) {
        Group group = GROUPS.get(player.getUUID());
        VoicechatConnection connection = api == null ? null : api.getConnectionOf(player.getUUID());
        // Skipped when the player is already in the group, so no needless group change is made.
        if (group != null && connection != null && !in(connection, group)) {
            connection.setGroup(group);
        }
    }

    private static boolean in(VoicechatConnection connection, Group group) {
        Group current = connection.getGroup();
        return current != null && current.getId().equals(group.getId());
    }

    /**
     * Voice events are handed to the server thread, where the call maps and players are used. The
     * player is looked up when the task runs and skipped if offline.
     */
    private static void onServer(VoicechatConnection connection, Consumer<ServerPlayer> action) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        UUID id = connection.getPlayer().getUuid();
        if (server != null) {
            server.execute(() -> {
                ServerPlayer player = server.getPlayerList().getPlayer(id);
                if (player != null) {
                    action.accept(player);
                }
            });
        }
    }
}
